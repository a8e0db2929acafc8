/*
 * One order, as found both in order lists and in order detail responses. Route and passenger data
 * are nested in stationLineJson. Status and flag fields hold numeric codes as text, so checks
 * compare strings, not numbers.
 */
package com.pelbevo.cbus.entity;

/**
 * 一个订单
 */
public class OrderArrayListEntity {

	private String stationLineId;
	private String orderId;
	private String startName;
	private String endName;
	private String orderDate;
	/**
	 * The text "1" marks the order as payable; compare with equals.
	 */
	private String canPay; // 1：可支付
	/**
	 * totalPrice and singlePrice are separate text amounts; nothing here derives one from the
	 * other, so parse them before doing arithmetic.
	 */
	private String totalPrice;
	private String singlePrice;
	/**
	 * Codes are text, e.g. "4" for an order closed after a timeout, so compare with equals rather
	 * than parsing.
	 */
	private String status; // 1：有效未支付，3：支付中，4：超时关闭
	/**
	 * The text "1" turns on the action button for this order.
	 */
	private String refund; // 1：显示操作按钮
	private String days;
	private String num;
	private String startDate;
	/**
	 * Nested route and passenger data typed as OrderSubEntity, which is separate from
	 * LineDetailEntity though the fields overlap.
	 */
	private OrderSubEntity stationLineJson;

	public void setStationLineId(String stationLineId) {
		this.stationLineId = stationLineId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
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
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getCanPay() {
		return canPay;
	}
	public void setCanPay(String canPay) {
		this.canPay = canPay;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getSinglePrice() {
		return singlePrice;
	}
	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRefund() {
		return refund;
	}
	public void setRefund(String refund) {
		this.refund = refund;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public OrderSubEntity getStationLineJson() {
		return stationLineJson;
	}
	public void setStationLineJson(OrderSubEntity stationLineJson) {
		this.stationLineJson = stationLineJson;
	}
}
