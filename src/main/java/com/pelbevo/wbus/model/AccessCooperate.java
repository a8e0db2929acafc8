/*
 * Parcelable holder for one life-service entry: id, icon address, parameter, name, link, group and
 * a display type. Group title rows and entries are told apart by displayType.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

/* *
 * 文件名AccessCooperate.java的解释：生活服务（合作接入）的实体
 */
public class AccessCooperate implements Parcelable {

	private int id;
	private String iconUrl;// 图标地址
	private String param;// 参数
	private String name;// 名称
	private String link;// 链接
	private String group;// 分组
	/**
	 * Starts as an empty string rather than null, so methods can be called on it before any setter
	 * runs.
	 */
	private String displayType = "";// 1 为分组标题

	/**
	 * Both this CREATOR and writeToParcel delegate to ParcelableUtil, and no field is written here
	 * by hand.
	 */
	public static final Parcelable.Creator<AccessCooperate> CREATOR = ParcelableUtil.CREATOR(AccessCooperate.class);

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel contents include no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtil.writeToParcel(this, dest, flags);
	}

}
