/*
 * A place picked in the transfer point search, also used as a search-history record with a query
 * count and the last query time.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名PoiInfo.java的解释：地点搜索结果及历史的实体
 */
public class PoiInfo {

	private String id;// 百度uid
	private String name;
	private String address;
	/**
	 * Degrees times one million as an int, for example 38.5 degrees is 38500000; SearchPoiActivity
	 * returns 0 for both coordinates to mean the current location.
	 */
	private int lat;// 纬度E6
	private int lng;// 经度E6
	private int queryTimes;
	private String lastQueryTime;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLng() {
		return lng;
	}

	public void setLng(int lng) {
		this.lng = lng;
	}

	public int getQueryTimes() {
		return queryTimes;
	}

	public void setQueryTimes(int queryTimes) {
		this.queryTimes = queryTimes;
	}

	public void setLastQueryTime(String lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}

}
