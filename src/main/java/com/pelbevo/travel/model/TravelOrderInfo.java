/*
 * Plain holder for one travel order. It carries the route name, ticket count, start date, prices,
 * state, ticket holder contact and refund details, all as strings, and can be serialized whole.
 */
package com.pelbevo.travel.model;

import java.io.Serializable;

/**
 * 旅游订单
 */
public class TravelOrderInfo implements Serializable {

	/**
	 * Fixed stream version for Java serialization. A serialized order is only read back when this
	 * value matches the reading class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string, so any numeric identifier is compared as text.
	 */
	private String orderID;
	private String lineName;
	/**
	 * The count is a string and is never parsed here. Callers must parse it before doing
	 * arithmetic with it.
	 */
	private String ticketNum;
	private String startDate;
	/**
	 * Neither price is checked against the other. Nothing here ties totalPrice to singlePrice
	 * times ticketNum.
	 */
	private String totalPrice;
	private String singlePrice;
	/**
	 * A raw state string. The class defines no set of allowed values, so callers must agree on
	 * them.
	 */
	private String orderState;
	private String ticketerName;
	private String ticketerPhone;
	/**
	 * The refund price and date stay null until set, for example on an order that has no refund.
	 */
	private String refundPrice;
	private String refundDate;

	public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getTicketNum() {
		return ticketNum;
	}
	public void setTicketNum(String ticketNum) {
		this.ticketNum = ticketNum;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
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
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getTicketerName() {
		return ticketerName;
	}
	public void setTicketerName(String ticketerName) {
		this.ticketerName = ticketerName;
	}
	public String getTicketerPhone() {
		return ticketerPhone;
	}
	public void setTicketerPhone(String ticketerPhone) {
		this.ticketerPhone = ticketerPhone;
	}
	public String getRefundPrice() {
		return refundPrice;
	}
	public void setRefundPrice(String refundPrice) {
		this.refundPrice = refundPrice;
	}
	public String getRefundDate() {
		return refundDate;
	}
	public void setRefundDate(String refundDate) {
		this.refundDate = refundDate;
	}
}
