/*
 * Holds the order list; each entry is an OrderArrayListEntity, the same type used for single order
 * details.
 */
package com.pelbevo.cbus.entity;

import java.util.List;

/**
 * 订单列表（myOrder.do 的 data.orderArray）
 */
public class OrderListEntity {

	private List<OrderArrayListEntity> orderArray;

	public List<OrderArrayListEntity> getOrderArray() {
		return orderArray;
	}
	public void setOrderArray(List<OrderArrayListEntity> orderArray) {
		this.orderArray = orderArray;
	}
}
