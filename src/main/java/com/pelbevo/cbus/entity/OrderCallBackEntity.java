/*
 * Carries only the order number returned after an order is placed.
 */
package com.pelbevo.cbus.entity;

/**
 * 下单返回（orderSave.do 的 data）
 */
public class OrderCallBackEntity {

	private String orderId; // 订单号

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
