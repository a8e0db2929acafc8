/*
 * Parcelable holder for one live bus: vehicle id, the stop position it is at, an arrived flag,
 * coordinates and a vehicle count. Parcelling is delegated to ParcelableUtil.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

/* *
 * 文件名BusLive.java的解释：实时公交车辆的实体
 */
public class BusLive implements Parcelable {

	private String carId;// 车辆id
	/**
	 * The stop position along the line as an int, compared with stop orders elsewhere.
	 */
	private int order;// 所在站点顺序
	/**
	 * An int flag rather than a boolean. It defaults to 0.
	 */
	private int arrived;// 是否到站
	/**
	 * Longitude and latitude default to 0.0 until set.
	 */
	private double jingdu;// 经度
	private double weidu;// 纬度
	private int busNum;// 车辆数

	/**
	 * Built by ParcelableUtil from this class, so no field order is written out here.
	 */
	public static final Parcelable.Creator<BusLive> CREATOR = ParcelableUtil.CREATOR(BusLive.class);

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getArrived() {
		return arrived;
	}

	public void setArrived(int arrived) {
		this.arrived = arrived;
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

	public int getBusNum() {
		return busNum;
	}

	public void setBusNum(int busNum) {
		this.busNum = busNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtil.writeToParcel(this, dest, flags);
	}

}
