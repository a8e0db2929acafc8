/*
 * Parcelable holder for a bus line: ids and name, direction, end stop names, first and last
 * departure times, headway and stop count. Times and headway are kept as display strings, and
 * parcelling is delegated to ParcelableUtil.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

/* *
 * 文件名BusLine.java的解释：公交线路的实体
 */
public class BusLine implements Parcelable {

	private String lineId;// 线路id
	private String lineName;// 线路名称
	private String lineNo;// 线路编号
	/**
	 * Stored as an int. The class does not limit its values.
	 */
	private int direction;// 方向
	private String startStopName;// 起点站
	private String endStopName;// 终点站
	private String firstTime;// 首班时间
	private String lastTime;// 末班时间
	private String intervalTime;// 发车间隔
	private int stopsNum;// 站点数

	/**
	 * Built by ParcelableUtil from this class, so unparcelling is the helper's work and no field
	 * order is fixed here.
	 */
	public static final Parcelable.Creator<BusLine> CREATOR = ParcelableUtil.CREATOR(BusLine.class);

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getStartStopName() {
		return startStopName;
	}

	public void setStartStopName(String startStopName) {
		this.startStopName = startStopName;
	}

	public String getEndStopName() {
		return endStopName;
	}

	public void setEndStopName(String endStopName) {
		this.endStopName = endStopName;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(String intervalTime) {
		this.intervalTime = intervalTime;
	}

	/**
	 * stopsNum has a setter but no getter, so it cannot be read back through this class.
	 */
	public void setStopsNum(int stopsNum) {
		this.stopsNum = stopsNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Delegated to the same helper that built CREATOR, so writing and reading are handled in
		// one place.
		ParcelableUtil.writeToParcel(this, dest, flags);
	}

}
