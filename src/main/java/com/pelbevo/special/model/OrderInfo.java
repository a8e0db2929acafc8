/*
 * Serializable holder for one custom-bus order, filled by ParseJSON.parserOrderDetail from the
 * server's detail JSON and read by OrderListAdapter for list rows. Every field is a String copied
 * as-is from optString. Numbers, dates and the isCan* flags are therefore never parsed or checked
 * here, and plain getters and setters are the only behavior.
 */
package com.pelbevo.special.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
	
	/**
	 * Kept fixed so that serialized instances stay readable after compatible field changes;
	 * changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled from the "departDate" key and shown as the start date in the order list.
	 */
	private String useCarDate;
	/**
	 * Filled from "departPlace"; the return trip's start is kept separately in gobackStartAddress.
	 */
	private String startAddress;
	/**
	 * Holds the type's display name from "departCarTypeName", not an id.
	 */
	private String carType;
	/**
	 * Filled from "departPassenger"; the list row shows it followed by the 人 suffix, so it is
	 * treated as a count string.
	 */
	private String radingNum;
	private String remark;
	/**
	 * Filled from "departTime" and paired with useCarDate.
	 */
	private String startTime;
	/**
	 * Filled from "departDeliveryPlace".
	 */
	private String endAddress;
	/**
	 * Filled from "requireId" and shown as the order number in the list row.
	 */
	private String id;
	/**
	 * Filled from "isNeedBack"; the goback fields below are filled whatever its value is, so
	 * readers decide whether to show them.
	 */
	private String isGoback;// 是否需要回程
	private String gobackDate;// 用车日期
	private String gobackTime;// 用车时间
	private String gobackStartAddress;// 出发地点
	private String gobackEndAddress;// 到达地点
	private String gobackRadingNum;// 乘客数量
	/**
	 * Filled from "requireStatus"; the list row displays stateName, not this value.
	 */
	private String orderState; //订单状态
	private String stateName; //订单状态名称
	/**
	 * Filled from "payPrice" and kept as text, so any arithmetic with unitPrice or carCount needs
	 * parsing first.
	 */
	private String payMoney; //支付金额
	private String unitPrice; //单价
	private String carCount;//用车数量
	private String linePlan;//线路规划
	private String driverName;//司机名
	private String driverPhone;//司机电话
	private String carNumber;//车牌号
	private String refundMoney;//退款金额
	private String refundTime;//申请退款时间
	/**
	 * All four isCan* flags come straight from JSON keys of the same name as strings, with no
	 * conversion to boolean here.
	 */
	private String isCanDelay;//是否可以延时
	private String isCanBack;//是否可以退款
	private String isCanPay;//是否可以支付
	private String isCanComment;//是否可以评论
	/**
	 * Filled from "star", and the next field from "des".
	 */
	private String commentStar;//评分
	private String commentCotent;//评论内容
	
	
	public String getUseCarDate() {
		return useCarDate;
	}
	public void setUseCarDate(String useCarDate) {
		this.useCarDate = useCarDate;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getRadingNum() {
		return radingNum;
	}
	public void setRadingNum(String radingNum) {
		this.radingNum = radingNum;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}
	public String getIsGoback() {
		return isGoback;
	}
	public void setIsGoback(String isGoback) {
		this.isGoback = isGoback;
	}
	public String getGobackDate() {
		return gobackDate;
	}
	public void setGobackDate(String gobackDate) {
		this.gobackDate = gobackDate;
	}
	public String getGobackTime() {
		return gobackTime;
	}
	public void setGobackTime(String gobackTime) {
		this.gobackTime = gobackTime;
	}
	public String getGobackStartAddress() {
		return gobackStartAddress;
	}
	public void setGobackStartAddress(String gobackStartAddress) {
		this.gobackStartAddress = gobackStartAddress;
	}
	public String getGobackEndAddress() {
		return gobackEndAddress;
	}
	public void setGobackEndAddress(String gobackEndAddress) {
		this.gobackEndAddress = gobackEndAddress;
	}
	public String getGobackRadingNum() {
		return gobackRadingNum;
	}
	public void setGobackRadingNum(String gobackRadingNum) {
		this.gobackRadingNum = gobackRadingNum;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getCarCount() {
		return carCount;
	}
	public void setCarCount(String carCount) {
		this.carCount = carCount;
	}
	public String getLinePlan() {
		return linePlan;
	}
	public void setLinePlan(String linePlan) {
		this.linePlan = linePlan;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getDriverPhone() {
		return driverPhone;
	}
	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getRefundMoney() {
		return refundMoney;
	}
	public void setRefundMoney(String refundMoney) {
		this.refundMoney = refundMoney;
	}
	public String getRefundTime() {
		return refundTime;
	}
	public void setRefundTime(String refundTime) {
		this.refundTime = refundTime;
	}
	public String getIsCanDelay() {
		return isCanDelay;
	}
	public void setIsCanDelay(String isCanDelay) {
		this.isCanDelay = isCanDelay;
	}
	public String getIsCanBack() {
		return isCanBack;
	}
	public void setIsCanBack(String isCanBack) {
		this.isCanBack = isCanBack;
	}
	public String getIsCanPay() {
		return isCanPay;
	}
	public void setIsCanPay(String isCanPay) {
		this.isCanPay = isCanPay;
	}
	public String getIsCanComment() {
		return isCanComment;
	}
	public void setIsCanComment(String isCanComment) {
		this.isCanComment = isCanComment;
	}
	public String getCommentStar() {
		return commentStar;
	}
	public void setCommentStar(String commentStar) {
		this.commentStar = commentStar;
	}
	public String getCommentCotent() {
		return commentCotent;
	}
	public void setCommentCotent(String commentCotent) {
		this.commentCotent = commentCotent;
	}
	public String getStateName() {
		return stateName;
	}
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	
}
