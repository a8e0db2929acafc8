/*
 * Route data nested inside an order. Its fields mirror LineDetailEntity, and it also holds the
 * passengers on the order in userArray. All values are strings, and station and time lists stay
 * comma-separated as in the route detail.
 */
package com.pelbevo.cbus.entity;

import java.util.List;

/**
 * 订单中的线路信息（orderJson.stationLineJson）
 */
public class OrderSubEntity {

	private String stationLineId;
	/**
	 * Comma-separated departure times, split the same way as LineDetailEntity.departureTime.
	 */
	private String departureTime;
	private String lineNum;
	private String startName;
	private String endName;
	private String mapImage;
	private String streeImage;
	private String androidDes;
	private String imageUrl;
	/**
	 * Boarding stations; LineDetailEntity.onStation stores them comma-separated in the same way.
	 */
	private String onStation;
	private String offStation;
	/**
	 * The same text flag as LineDetailEntity.state: "0" means a fixed start date, "1" means a date
	 * the user chose.
	 */
	private String state;
	/**
	 * One OrderDetailEntity per passenger; the list is stored as passed in.
	 */
	private List<OrderDetailEntity> userArray; // 乘客

	public String getStationLineId() {
		return stationLineId;
	}
	public void setStationLineId(String stationLineId) {
		this.stationLineId = stationLineId;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	public String getLineNum() {
		return lineNum;
	}
	public void setLineNum(String lineNum) {
		this.lineNum = lineNum;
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
	public void setMapImage(String mapImage) {
		this.mapImage = mapImage;
	}
	public void setStreeImage(String streeImage) {
		this.streeImage = streeImage;
	}
	public void setAndroidDes(String androidDes) {
		this.androidDes = androidDes;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public List<OrderDetailEntity> getUserArray() {
		return userArray;
	}
	public void setUserArray(List<OrderDetailEntity> userArray) {
		this.userArray = userArray;
	}
}
