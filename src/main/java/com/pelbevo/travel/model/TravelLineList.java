/*
 * Plain holder for one route listing: id, image URL, name, a price kept as display text rather
 * than a number, and the sold count.
 */
package com.pelbevo.travel.model;

/**
 * 旅行社的一条线路
 */
public class TravelLineList {

	private String id;
	private String imageUrl;
	private String lineName;
	private String price; // 价格说明
	/**
	 * Stored as an int and 0 until set, unlike the string fields, which start null.
	 */
	private int soldNum; // 已售数量

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getSoldNum() {
		return soldNum;
	}
	public void setSoldNum(int soldNum) {
		this.soldNum = soldNum;
	}
}
