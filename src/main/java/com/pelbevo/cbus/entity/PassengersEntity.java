/*
 * Response wrapper for the passenger-notice request: a result code and message, plus the notice
 * list that PassengersAdapter shows directly.
 */
package com.pelbevo.cbus.entity;

import java.util.List;

/**
 * 乘客须知（getCkxz.do）
 */
public class PassengersEntity {

	/**
	 * The code is text; compare with equals.
	 */
	private String resultCode;
	private String resultDes;
	private List<PassengerDetailEntity> data;

	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultDes() {
		return resultDes;
	}
	public void setResultDes(String resultDes) {
		this.resultDes = resultDes;
	}
	public List<PassengerDetailEntity> getData() {
		return data;
	}
	public void setData(List<PassengerDetailEntity> data) {
		this.data = data;
	}
}
