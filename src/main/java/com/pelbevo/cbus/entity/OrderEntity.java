/*
 * Holds the single order that an order-detail request returns.
 */
package com.pelbevo.cbus.entity;

/**
 * 订单详情外层（data.orderJson）
 */
public class OrderEntity {

	private OrderArrayListEntity orderJson;

	public OrderArrayListEntity getOrderJson() {
		return orderJson;
	}
	public void setOrderJson(OrderArrayListEntity orderJson) {
		this.orderJson = orderJson;
	}
}
