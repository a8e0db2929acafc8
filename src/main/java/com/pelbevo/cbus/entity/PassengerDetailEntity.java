/*
 * One passenger notice. Being Serializable, it can travel in an Intent; PassengersAdapter shows
 * only its name.
 */
package com.pelbevo.cbus.entity;

import java.io.Serializable;

/**
 * 一条乘客须知
 */
public class PassengerDetailEntity implements Serializable {

	/**
	 * A fixed id keeps serialized notices readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name; // 标题
	private String content; // 内容
	private String createDate;

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
