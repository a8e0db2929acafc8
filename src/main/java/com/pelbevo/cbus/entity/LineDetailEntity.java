/*
 * Holds one route's full details as strings, numbers and flags included, so callers compare values
 * as text, e.g. state against "0" or "1". Several fields pack lists into comma-separated strings
 * that callers must split themselves before use.
 */
package com.pelbevo.cbus.entity;

/**
 * 线路详情中的 stationLineJson
 */
public class LineDetailEntity {

	/**
	 * The same id that LineListDetailEntity.id carries for a run in the route list.
	 */
	private String stationLineId;
	private String saddle;
	/**
	 * Split on commas to get single times, e.g. "07:00,17:30" gives two departures.
	 * LineSchemeEntity.startDate and endDate list one date per entry here, in the same order.
	 */
	private String departureTime; // 发车时间，逗号分隔
	private String roleTime; // 全程预计时间
	private String price;
	private String lineNum;
	private String distance;
	private String startName;
	private String endName;
	/**
	 * Split on commas like departureTime; each piece is one boarding station a spinner can list.
	 */
	private String onStation; // 上车站点，逗号分隔
	private String offStation;
	private String mapImage;
	private String streeImage;
	private String imageUrl;
	private String androidDes;
	/**
	 * Split on commas; each entry is a day to exclude when offering travel dates.
	 */
	private String restList; // 不发车日期，逗号分隔
	/**
	 * Kept as text, so test it with equals rather than parsing it as a number.
	 */
	private String state; // 0：固定开始日期，1：用户选择日期
	/**
	 * The field name differs from the JSON key type, so any mapping must use that key rather than
	 * the field name.
	 */
	private String workerType; // JSON 键 type，1 为职工线路

	public String getStationLineId() {
		return stationLineId;
	}
	public void setStationLineId(String stationLineId) {
		this.stationLineId = stationLineId;
	}
	public void setSaddle(String saddle) {
		this.saddle = saddle;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	public String getRoleTime() {
		return roleTime;
	}
	public void setRoleTime(String roleTime) {
		this.roleTime = roleTime;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getLineNum() {
		return lineNum;
	}
	public void setLineNum(String lineNum) {
		this.lineNum = lineNum;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getStartName() {
		return startName;
	}
	public void setStartName(String startName) {
		this.startName = startName;
	}
	public String getEndName() {
		return endName;
	}
	public void setEndName(String endName) {
		this.endName = endName;
	}
	public String getOnStation() {
		return onStation;
	}
	public void setOnStation(String onStation) {
		this.onStation = onStation;
	}
	public String getOffStation() {
		return offStation;
	}
	public void setOffStation(String offStation) {
		this.offStation = offStation;
	}
	public String getMapImage() {
		return mapImage;
	}
	public void setMapImage(String mapImage) {
		this.mapImage = mapImage;
	}
	public String getStreeImage() {
		return streeImage;
	}
	public void setStreeImage(String streeImage) {
		this.streeImage = streeImage;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getAndroidDes() {
		return androidDes;
	}
	public void setAndroidDes(String androidDes) {
		this.androidDes = androidDes;
	}
	public String getRestList() {
		return restList;
	}
	public void setRestList(String restList) {
		this.restList = restList;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getWorkerType() {
		return workerType;
	}
	public void setWorkerType(String workerType) {
		this.workerType = workerType;
	}
}
