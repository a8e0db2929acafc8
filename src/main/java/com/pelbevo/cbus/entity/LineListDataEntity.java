/*
 * One route group from the home list: start and end names, a count, and the runs of that group in
 * data. Each run is a LineListDetailEntity with its own id, times and price.
 */
package com.pelbevo.cbus.entity;

import java.util.List;

/**
 * 首页线路分组（getIndex.do 的 data 数组一项）
 */
public class LineListDataEntity {

	private String lineId;
	private String startName; // 起点
	private String endName; // 终点
	/**
	 * The field is lineNo but the JSON key is lineNum, so any mapping must handle the rename; the
	 * value stays text.
	 */
	private String lineNo; // 线路数，JSON 键 lineNum
	/**
	 * The list reference is stored as given.
	 */
	private List<LineListDetailEntity> data; // 该线路下的班次

	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public String getStartName() {
		return startName;
	}
	public void setStartName(String startName) {
		this.startName = startName;
	}
	public String getEndName() {
		return endName;
	}
	public void setEndName(String endName) {
		this.endName = endName;
	}
	public String getLineNo() {
		return lineNo;
	}
	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}
	public List<LineListDetailEntity> getData() {
		return data;
	}
	public void setData(List<LineListDetailEntity> data) {
		this.data = data;
	}
}
