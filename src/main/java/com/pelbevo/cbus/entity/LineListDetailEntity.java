/*
 * One run within a route group, with its id, departure times, price and stations all kept as text.
 * The id is the one LineDetailEntity holds as stationLineId.
 */
package com.pelbevo.cbus.entity;

/**
 * 线路分组下的一个班次
 */
public class LineListDetailEntity {

	private String id; // 班次线路ID（stationLineId）
	/**
	 * Comma-separated like LineDetailEntity.departureTime; split it before showing single times.
	 */
	private String departureTime; // 发车时间，逗号分隔
	private String price;
	private String onStation; // 上车站点
	private String offStation; // 下车站点

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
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
}
