/*
 * Holds a submit call's result code and message, both as text, with no payload.
 */
package com.pelbevo.cbus.entity;

/**
 * 只有返回码和说明的提交结果
 */
public class StateMackEntity {

	private String resultCode;
	private String resultDes;

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultDes() {
		return resultDes;
	}
	public void setResultDes(String resultDes) {
		this.resultDes = resultDes;
	}
}
