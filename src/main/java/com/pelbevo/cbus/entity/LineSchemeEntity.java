/*
 * Wraps one route's detail: the route itself in stationLine, plus the date ranges for each
 * departure and a return-trip flag.
 */
package com.pelbevo.cbus.entity;

/**
 * 线路详情（getStationLineInfo.do 的 data）
 */
public class LineSchemeEntity {

	/**
	 * The n-th date here pairs with the n-th departure time in stationLine, and so does the n-th
	 * entry of endDate.
	 */
	private String startDate; // 每个发车时间对应的开始日期，逗号分隔
	private String endDate; // 每个发车时间对应的结束日期，逗号分隔
	private String hasBack; // 是否有返程
	private LineDetailEntity stationLine; // JSON 键 stationLineJson

	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getHasBack() {
		return hasBack;
	}
	public LineDetailEntity getStationLine() {
		return stationLine;
	}
	public void setStationLine(LineDetailEntity stationLine) {
		this.stationLine = stationLine;
	}
}
