/*
 * Transfer is a saved transfer route: start and end place names with their latitude and longitude
 * as doubles, an int id, an int flag, a query count and the last query time as a String. It is
 * Parcelable, with both writing and the CREATOR handed to ParcelableUtil.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

/* *
 * 文件名Transfer.java的解释：换乘收藏的实体
 */
public class Transfer implements Parcelable {

	/**
	 * id is an int that stays 0 until set; this class never assigns it a value itself.
	 */
	private int id;// 自增长id
	private String startPosition;// 起点
	private String endPosition;// 终点
	/**
	 * Coordinates start at 0.0, so an unset point reads as latitude 0, longitude 0 rather than as
	 * missing.
	 */
	private double startLat;// 起点纬度
	private double startLng;// 起点经度
	private double endLat;// 终点纬度
	private double endLng;// 终点经度
	/**
	 * flag is stored and returned exactly as given; no code in this class reads it.
	 */
	private int flag;
	private int queryTimes;// 查询次数
	/**
	 * Kept as a String, and nothing here checks its format.
	 */
	private String lastQueryTime;// 最后一次查询时间
	
	public static final Parcelable.Creator<Transfer> CREATOR = ParcelableUtil.CREATOR(Transfer.class);
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtil.writeToParcel(this, dest, flags);
	}
	
	public String getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public double getStartLat() {
		return startLat;
	}

	public void setStartLat(double startLat) {
		this.startLat = startLat;
	}

	public double getStartLng() {
		return startLng;
	}

	public void setStartLng(double startLng) {
		this.startLng = startLng;
	}

	

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	public double getEndLat() {
		return endLat;
	}

	public void setEndLat(double endLat) {
		this.endLat = endLat;
	}

	public double getEndLng() {
		return endLng;
	}

	public void setEndLng(double endLng) {
		this.endLng = endLng;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
