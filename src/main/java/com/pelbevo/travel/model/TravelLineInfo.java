/*
 * Plain holder for one cruise line's details as filled by ParseJSON.parserCruiseLineInfo. Every
 * field is a String exactly as received, including price, comment count and time, so any caller
 * needing a number must parse it itself.
 */
package com.pelbevo.travel.model;

public class TravelLineInfo {
	
	private String priceDes;
	private String cruiseLineId;
	private String startShipsTime;
	private String goShipsAddress;
	private String downShipsAddress;
	private String shipName;
	private String commentNum;
	/**
	 * Filled from the "price" key; it is kept separate from priceDes, which comes from the
	 * "priceDes" key.
	 */
	private String shipsPrice;
	/**
	 * Kept as raw text. Nothing in this class interprets it, so the reading code has to tell the
	 * day-count form from the comma-separated weekday form.
	 */
	private String scheduling;   /* 发船逻辑  exp：20 表示20天  1,3,5 表示周一、周三、周五  */
	
	
	
	public String getCruiseLineId() {
		return cruiseLineId;
	}
	public void setCruiseLineId(String cruiseLineId) {
		this.cruiseLineId = cruiseLineId;
	}
	public String getStartShipsTime() {
		return startShipsTime;
	}
	public void setStartShipsTime(String startShipsTime) {
		this.startShipsTime = startShipsTime;
	}
	public String getGoShipsAddress() {
		return goShipsAddress;
	}
	public void setGoShipsAddress(String goShipsAddress) {
		this.goShipsAddress = goShipsAddress;
	}
	public String getDownShipsAddress() {
		return downShipsAddress;
	}
	public void setDownShipsAddress(String downShipsAddress) {
		this.downShipsAddress = downShipsAddress;
	}
	public String getShipName() {
		return shipName;
	}
	public void setShipName(String shipName) {
		this.shipName = shipName;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getPriceDes() {
		return priceDes;
	}
	public void setPriceDes(String priceDes) {
		this.priceDes = priceDes;
	}
	public String getShipsPrice() {
		return shipsPrice;
	}
	public void setShipsPrice(String shipsPrice) {
		this.shipsPrice = shipsPrice;
	}
	public String getScheduling() {
		return scheduling;
	}
	public void setScheduling(String scheduling) {
		this.scheduling = scheduling;
	}

}
