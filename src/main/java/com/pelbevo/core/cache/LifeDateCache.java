/*
 * Holds the list of AccessCooperate entries and refetches it only when the stored date differs
 * from today. initLifeData compares PubFun's current date with the date in SettingPreference, then
 * either calls NetApi or reloads the stored list. The singleton keeps the Context from its first
 * call.
 */
package com.pelbevo.core.cache;

import android.content.Context;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.AccessCooperate;

import java.util.ArrayList;
import java.util.List;

public class LifeDateCache {

	private List<AccessCooperate> lifeDataCacheList;

	private static LifeDateCache instance;

	private Context context;

	private DatabaseHelper databaseHelper;

	private SettingPreference preference;

	public LifeDateCache(Context context) {
		this.context = context;
		setLifeDataCacheList(new ArrayList<AccessCooperate>());
		databaseHelper = DatabaseHelper.getHelper(context);
		preference = new SettingPreference(databaseHelper);
	}

	/**
	 * Leaves preference and the list null, so initLifeData needs an instance built with the
	 * Context constructor.
	 */
	public LifeDateCache() {
		super();
	}

	public static LifeDateCache getLifeDataCacheInstance(Context context) {
		if (instance == null) {
			instance = new LifeDateCache(context);
		}
		return instance;
	}

	public void initLifeData() {
		final String currTime = PubFun.getCurrentDate();
		String lastTime = preference.getLifeDate();

		// 判断时间
		if (("".equals(lastTime)) || (!currTime.equals(lastTime))) {
			// The request is asynchronous, so until onSuccess runs the list keeps its current
			// value, which is an empty list on a fresh instance.
			NetApi.queryAccessResult(context, new NetResponseListener(context,
					true) {

				@Override
				protected void onSuccess(NetResponseResult response) {
					setLifeDataCacheList(ParseJSON.parse_access(response));
					// set date to preference.
					preference.setLifeDate(PubFun.getCurrentDate());
					preference.saveLifeDataDb(response.getDataJSONObject());
				}

				@Override
				protected void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
			});
		} else {
			// use preference data to set .
			setLifeDataCacheList(preference.getLifeDataList());
		}
	}

	public List<AccessCooperate> getLifeDataCacheList() {
		return lifeDataCacheList;
	}

	public void setLifeDataCacheList(List<AccessCooperate> lifeDataCacheList) {
		this.lifeDataCacheList = lifeDataCacheList;
	}
}
