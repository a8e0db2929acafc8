/*
 * One passenger inside an order: contact details, staff number, boarding station, travel dates,
 * card number, type and refund amount. All are kept as text.
 */
package com.pelbevo.cbus.entity;

/**
 * 订单中的一个乘客（userArray 一项）
 */
public class OrderDetailEntity {

	/**
	 * Identifies this passenger entry within the order, separately from the order's own orderId.
	 */
	private String orderUserId;
	private String phone;
	private String name;
	/**
	 * The field name differs from the JSON key userNumber, so any mapping must use that key rather
	 * than the field name.
	 */
	private String userCode; // 职工编号，JSON 键 userNumber
	private String address; // 上车站点
	/**
	 * Comma-separated travel dates; split the string to get each day.
	 */
	private String dateList; // 乘车日期，逗号分隔
	/**
	 * startTime and endTime are plain text, and nothing here checks their order.
	 */
	private String startTime;
	private String endTime;
	private String code; // 乘车卡号
	/**
	 * The text "1" marks a staff passenger; compare with equals.
	 */
	private String userType; // 1：职工
	private String price; // 退款金额
	private String startDate;

	public String getOrderUserId() {
		return orderUserId;
	}
	public void setOrderUserId(String orderUserId) {
		this.orderUserId = orderUserId;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDateList() {
		return dateList;
	}
	public void setDateList(String dateList) {
		this.dateList = dateList;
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
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
}
