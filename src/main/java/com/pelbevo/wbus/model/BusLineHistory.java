/*
 * BusLineHistory records one looked-up bus line for a city: the BusLine itself, a separate line
 * id, how often it was queried and when last, and a selection flag; it is a plain holder with no
 * parceling.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名BusLineHistory.java的解释：历史查询公交线路
 */
public class BusLineHistory {

	private String cityCode;// 历史查询公交所在城市代码
	private boolean isSelected;// 是否选中
	private int queryTimes;// 查询次数
	private String lastQueryTime;// 最后一次查询时间
	private BusLine busLine;// 公交线路
	/**
	 * Held apart from busLine; nothing here keeps it equal to the line's own id, so callers must
	 * set both.
	 */
	private String lineId;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getQueryTimes() {
		return queryTimes;
	}

	public void setQueryTimes(int queryTimes) {
		this.queryTimes = queryTimes;
	}

	public String getLastQueryTime() {
		return lastQueryTime;
	}

	public void setLastQueryTime(String lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}

	public BusLine getBusLine() {
		return busLine;
	}

	public void setBusLine(BusLine busLine) {
		this.busLine = busLine;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

}
