/*
 * Holds the single payment transaction number taken from a response's data.
 */
package com.pelbevo.cbus.entity;

/**
 * 银联支付流水号（data.tn）
 */
public class TNEntity {

	private String tn;

	public String getTn() {
		return tn;
	}
	public void setTn(String tn) {
		this.tn = tn;
	}
}
