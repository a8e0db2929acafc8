/*
 * Plain holder for a route stop and its details: id, name, a position number kept as text, an int
 * sort key, a description and an array of image addresses.
 */
package com.pelbevo.travel.model;

/**
 * 线路的一个站点，也是站点详情
 */
public class TravelStopInfo {

	private String cruiseStopId;
	private String stopName;
	private String stopNumber; // 序号，从1开始
	/**
	 * sort has a setter but no getter, so it is written but not read back through this class.
	 */
	private int sort;
	private String des; // 介绍
	private String[] imageList; // 图片地址

	public String getCruiseStopId() {
		return cruiseStopId;
	}
	public void setCruiseStopId(String cruiseStopId) {
		this.cruiseStopId = cruiseStopId;
	}
	public String getStopName() {
		return stopName;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public String getStopNumber() {
		return stopNumber;
	}
	public void setStopNumber(String stopNumber) {
		this.stopNumber = stopNumber;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	/**
	 * Returns the stored array itself, so a caller that changes an element changes this object's
	 * list too.
	 */
	public String[] getImageList() {
		return imageList;
	}
	public void setImageList(String[] imageList) {
		this.imageList = imageList;
	}
}
