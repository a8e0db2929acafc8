/*
 * Ad is a Parcelable data holder for one advertisement: an id, a link, picture addresses, an open
 * type, a cid and a show type, each a String with a getter and setter. Parceling in both
 * directions goes through ParcelableUtil, which gets this object for writing and the class for the
 * CREATOR.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

/* *
 * 文件名Ad.java的解释：广告的实体
 */
public class Ad implements Parcelable {

	private String adId;
	private String link;
	private String picUrl;
	private String openType;
	private String cid;
	/**
	 * Starts as an empty string, so getShowType returns "" rather than null until it is set.
	 */
	private String showType = "";
	private String xpicUrl;
	
	public static final Parcelable.Creator<Ad> CREATOR = ParcelableUtil.CREATOR(Ad.class);

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getXpicUrl() {
		return xpicUrl;
	}

	public void setXpicUrl(String xpicUrl) {
		this.xpicUrl = xpicUrl;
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
