/*
 * Parcelable record of a saved line-and-stop pair used for arrival alerts. It holds the line and
 * stop ids, a nested BusLine, the stop's position and coordinates, and the owner's phone and city.
 * It also holds sync flags, query statistics and the alert settings (on/off, stops ahead,
 * ringtone, vibration). Parcelling of all fields, including the nested line, is delegated to
 * ParcelableUtil.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

/* *
 * 文件名BusLineCollected.java的解释：收藏的公交线路（候车提醒）的实体
 */
public class BusLineCollected implements Parcelable {

	private String lineId;// 线路id
	private String stopId;// 站点id
	/**
	 * A nested object that is itself Parcelable and may be null when only the ids are known.
	 */
	private BusLine busLine;// 公交线路
	/**
	 * Held separately from the nested busLine's own direction. Nothing here keeps the two equal.
	 */
	private int direction;// 方向
	private String currentStopName;// 收藏的站点名称
	private double jingdu;// 经度
	private double weidu;// 纬度
	private String phone;// 用户手机号
	private String cityCode;// 城市代码
	/**
	 * The position of the saved stop along the line, as an int.
	 */
	private int order;// 站点顺序
	/**
	 * upload and isDeleted are int flags rather than booleans. Both default to 0.
	 */
	private int upload;// 是否已上传
	private int isDeleted;// 是否已删除
	private int queryTimes;// 查询次数
	private String lastQueryTime;// 最后一次查询时间
	/**
	 * Defaults to false, so a new record has its alert off until set.
	 */
	private boolean openService;// 是否开启提醒
	/**
	 * How many stops ahead to alert, as an int. It defaults to 0 and is not range-checked here.
	 */
	private int earilierStop;// 提前几站提醒
	private String soundName;// 铃声名称
	private String soundPath;// 铃声路径
	private String ringId;// 内置铃声id
	/**
	 * A string flag choosing between the built-in ringtone id and the sound path. It is compared
	 * as text by its readers.
	 */
	private String isInnerRing;// 是否内置铃声
	/**
	 * An int count with no limit enforced here.
	 */
	private int vibrationCounts;// 振动次数
	/**
	 * Starts as the string "-4" rather than null, so it has a value before any live update sets
	 * it.
	 */
	private String stopNum = "-4";// 距离站数

	/**
	 * Built by ParcelableUtil from this class, like CREATOR in the other models.
	 */
	public static final Parcelable.Creator<BusLineCollected> CREATOR = ParcelableUtil.CREATOR(BusLineCollected.class);

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public BusLine getBusLine() {
		return busLine;
	}

	public void setBusLine(BusLine busLine) {
		this.busLine = busLine;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getCurrentStopName() {
		return currentStopName;
	}

	public void setCurrentStopName(String currentStopName) {
		this.currentStopName = currentStopName;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getUpload() {
		return upload;
	}

	public void setUpload(int upload) {
		this.upload = upload;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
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

	public boolean isOpenService() {
		return openService;
	}

	public void setOpenService(boolean openService) {
		this.openService = openService;
	}

	public int getEarilierStop() {
		return earilierStop;
	}

	public void setEarilierStop(int earilierStop) {
		this.earilierStop = earilierStop;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public String getRingId() {
		return ringId;
	}

	public void setRingId(String ringId) {
		this.ringId = ringId;
	}

	public String getIsInnerRing() {
		return isInnerRing;
	}

	public void setIsInnerRing(String isInnerRing) {
		this.isInnerRing = isInnerRing;
	}

	public int getVibrationCounts() {
		return vibrationCounts;
	}

	public void setVibrationCounts(int vibrationCounts) {
		this.vibrationCounts = vibrationCounts;
	}

	public String getStopNum() {
		return stopNum;
	}

	public void setStopNum(String stopNum) {
		this.stopNum = stopNum;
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
