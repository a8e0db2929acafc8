/*
 * Holds one selectable item's code and display name; AreaCheck fills it and SpinnerAdapter shows
 * it.
 */
package com.pelbevo.cbus.entity;

/**
 * 区域/选项实体：编码和名称，供下拉框显示。pcode 是本项自己的编码，AreaCheck.selectChild 用它查下级。
 */
public class CityAreaEntity {

	private String pcode; // 编码
	private String name; // 名称

	public String getPcode() {
		return pcode;
	}
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
