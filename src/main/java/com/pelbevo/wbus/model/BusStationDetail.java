/*
 * BusStationDetail describes one line at a station in both directions: for the up line and the
 * down line it keeps the line id, the name of the next station and the bus's distance from the
 * station, plus the line name, order and type. It is Parcelable, with both writing and the CREATOR
 * handed to ParcelableUtil.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

/**
 * 文件名BusStationDetail.java的解释：报站详情
 */
public class BusStationDetail implements Parcelable {

	private String upLineId;// 上行线路id
	private String downLineId;// 下行线路id
	private String upLineNextStationName;// 上行线路下一站点名称
	private String downLineNextStationName;// 下行线路下一站点名称
	/**
	 * Distances are ints that start at 0, so a detail whose distances were never set reads as
	 * distance 0.
	 */
	private int upLineDistance;// 上行线路公汽距车站距离
	private int downLineDistance;// 下行线路公汽距车站距离
	private String lineName;// 公交线路名称
	/**
	 * order and type are Strings, not numbers, so compare them as text.
	 */
	private String order; // 线路顺序
	private String type; // 线路类型
	
	public static final Parcelable.Creator<BusStationDetail> CREATOR = ParcelableUtil.CREATOR(BusStationDetail.class);

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getUpLineId() {
		return upLineId;
	}

	public void setUpLineId(String upLineId) {
		this.upLineId = upLineId;
	}

	public String getUpLineNextStationName() {
		return upLineNextStationName;
	}

	public void setUpLineNextStationName(String upLineNextStationName) {
		this.upLineNextStationName = upLineNextStationName;
	}

	public int getUpLineDistance() {
		return upLineDistance;
	}

	public void setUpLineDistance(int upLineDistance) {
		this.upLineDistance = upLineDistance;
	}

	public String getDownLineId() {
		return downLineId;
	}

	public void setDownLineId(String downLineId) {
		this.downLineId = downLineId;
	}

	public String getDownLineNextStationName() {
		return downLineNextStationName;
	}

	public void setDownLineNextStationName(String downLineNextStationName) {
		this.downLineNextStationName = downLineNextStationName;
	}

	public int getDownLineDistance() {
		return downLineDistance;
	}

	public void setDownLineDistance(int downLineDistance) {
		this.downLineDistance = downLineDistance;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes this whole object through ParcelableUtil; describeContents returns 0 because no
		// file descriptors are flagged.
		ParcelableUtil.writeToParcel(this, dest, flags);
	}

}
