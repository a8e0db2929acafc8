/*
 * Response wrapper for the refund list: a result code and message, plus one RefundItemEntity per
 * refund in orderBackArray, stored as given.
 */
package com.pelbevo.cbus.entity;

import java.util.List;

/**
 * 退款列表（backOrder.do）
 */
public class RefundEntity {

	private String resultCode;
	private String resultDes;
	private List<RefundItemEntity> orderBackArray;

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setResultDes(String resultDes) {
		this.resultDes = resultDes;
	}
	public List<RefundItemEntity> getOrderBackArray() {
		return orderBackArray;
	}
	public void setOrderBackArray(List<RefundItemEntity> orderBackArray) {
		this.orderBackArray = orderBackArray;
	}
}
