/*
 * Carries one bus stop: id, name, longitude and latitude, a transfer note, its position along a
 * line, a collected flag and a description. It is Parcelable so it can travel in Intent extras, as
 * the query screens do, and ParcelableUtil does the work for both writing and the CREATOR.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

/* *
 * 文件名BusStop.java的解释：公交站点的实体
 */
public class BusStop implements Parcelable {

	private String stopId;// 站点id
	private String stopName;// 站点名称
	private double jingdu;// 经度
	private double weidu;// 纬度
	private String metro;// 地铁换乘
	private int order;// 站点在线路上的顺序
	private boolean collected;// 是否已收藏
	private String des;// 描述

	/**
	 * Android looks this static field up by name when unparcelling, so it must stay public static
	 * final and be named CREATOR.
	 */
	public static final Parcelable.Creator<BusStop> CREATOR = ParcelableUtil.CREATOR(BusStop.class);

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public double getJingdu() {
		return jingdu;
	}

	public void setJingdu(double jingdu) {
		this.jingdu = jingdu;
	}

	public double getWeidu() {
		return weidu;
	}

	public void setWeidu(double weidu) {
		this.weidu = weidu;
	}

	public void setMetro(String metro) {
		this.metro = metro;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Reading back goes through CREATOR, which the same utility builds, so a hand-written
		// write here would need a matching read there.
		ParcelableUtil.writeToParcel(this, dest, flags);
	}

}
