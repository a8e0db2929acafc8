/*
 * Plain holder for a line or stop search result and for its history record. One boolean picks
 * between the two, and the holder tracks how often and when the item was queried in which city.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名BusEntity.java的解释：线路/站点查询结果及历史的实体
 */
public class BusEntity {

	private String id;// 线路或站点id
	private String name;// 名称
	private String startName;// 起点站
	private String endName;// 终点站
	/**
	 * A line when true and a stop when false. Defaults to false until set.
	 */
	private boolean type;// true 线路，false 站点
	private int queryTimes;// 查询次数
	private String lastQueryTime;// 最后一次查询时间
	private String cityCode;// 城市代码

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	/**
	 * The boolean accessor is named type() rather than getType or isType.
	 */
	public boolean type() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public int getQueryTimes() {
		return queryTimes;
	}

	public void setQueryTimes(int queryTimes) {
		this.queryTimes = queryTimes;
	}

	/**
	 * lastQueryTime has a setter but no getter, so it cannot be read back through this class.
	 */
	public void setLastQueryTime(String lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

}
