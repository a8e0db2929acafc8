/*
 * One refund record linking a refund id to its order, passenger name, route ends, time window,
 * dates and amount. All of them are kept as text.
 */
package com.pelbevo.cbus.entity;

/**
 * 一条退款记录
 */
public class RefundItemEntity {

	/**
	 * The status is a text code; compare with equals rather than parsing.
	 */
	private String status;
	/**
	 * An amount kept as text; parse it before doing arithmetic.
	 */
	private String totalPrice;
	private String orderBackId;
	private String userName;
	private String orderId;
	private String orderDate;
	private String startName;
	private String endName;
	private String startTime;
	private String endTime;
	/**
	 * The field is dataList but the JSON key is dateList, so any mapping must use that key rather
	 * than the field name.
	 */
	private String dataList; // 退款日期，JSON 键 dateList
	/**
	 * When the state is "0" the dates are still open, so dataList may not hold usable dates yet;
	 * "1" and "2" both mean dates are set.
	 */
	private String state; // 0：日期待定，1/2：有日期

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public void setOrderBackId(String orderBackId) {
		this.orderBackId = orderBackId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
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
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getDataList() {
		return dataList;
	}
	public void setDataList(String dataList) {
		this.dataList = dataList;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
