/*
 * AdCatelog groups advertisements into a closeable String and a list of Ad, and is parceled
 * through ParcelableUtil in the same way as Ad.
 */
package com.pelbevo.wbus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbevo.core.util.ParcelableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名AdCatelog.java的解释：广告Group类，包括：1.是否可关闭 2.广告列表
 */
public class AdCatelog implements Parcelable {

	private String closeable = "";
	/**
	 * Starts as an empty ArrayList so addAd works at once; setAdlist swaps in the caller's own
	 * list, and after setAdlist(null) a call to addAd throws NullPointerException.
	 */
	private List<Ad> adlist = new ArrayList<Ad>();
	
	public static final Parcelable.Creator<AdCatelog> CREATOR = ParcelableUtil.CREATOR(AdCatelog.class);

	public String getCloseable() {
		return closeable;
	}

	public void setCloseable(String closeable) {
		this.closeable = closeable;
	}

	public List<Ad> getAdlist() {
		return adlist;
	}

	public void setAdlist(List<Ad> adlist) {
		this.adlist = adlist;
	}

	public void addAd(Ad ad) {
		this.adlist.add(ad);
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
