/*
 * CollectedUpateService records that a collected line and stop was used: it updates the collected
 * time locally and, for a user with a phone, sends that record to the server. onStart reads the
 * user from SettingPreference and the city from CustomApplication, then does the work only when an
 * intent is present, and closes the database helper afterwards.
 */
package com.pelbevo.wbus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusLineCollectedDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

/* *
 * 文件名CollectedUpateService.java的解释：收藏服务类
 */
public class CollectedUpateService extends Service {

	private static final String TAG = "CollectedUpateService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogBus.i(TAG, "CollectedUpateService is onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		DatabaseHelper databaseHelper = DatabaseHelper.getHelper(this);
		SettingPreference preference = new SettingPreference(databaseHelper);
		User user = preference.getUser();
		final String phone = user.getPhone();
		String cityCode = CustomApplication.cityCode;
		if (intent != null) {
			BusLine busLine = intent.getParcelableExtra("line");
			String currentStopName = intent.getStringExtra("stopName");
			LogBus.i(TAG, "CollectedUpateService receive the busline = " + busLine.getLineName() + " currentStopName = " + currentStopName);
			// An empty phone is passed as "0", matching the lookup ArrivalThread uses for the same
			// rows.
			BusLineCollectedDB.updateCollectedTime(databaseHelper, busLine.getLineId(), currentStopName, cityCode, phone.equals("") ? "0" : phone);
			try {
				// Only a user with a phone uploads, and the query below then uses the real phone,
				// not "0".
				if (!phone.equals("")) {
					BusLineCollected collect = BusLineCollectedDB.querySingleCollect(databaseHelper, busLine.getLineId(), currentStopName, cityCode, phone);
					JSONObject object = new JSONObject();
					JSONArray array = new JSONArray();
					JSONObject object2 = new JSONObject();
					object2.put("phone", collect.getPhone());
					object2.put("lineId", collect.getLineId());
					object2.put("stopId", collect.getStopId());
					object2.put("cityCode", collect.getCityCode());
					object2.put("queryTimes", collect.getQueryTimes());
					object2.put("lastQueryTime", collect.getLastQueryTime());
					array.put(object2);
					// Body shape: {"data":[{phone, lineId, stopId, cityCode, queryTimes,
					// lastQueryTime}]}, one element per record, here exactly one.
					object.put("data", array);
					NetApi.updateCollect(this, object, new NetResponseListener(this,true) {
						// The server reply is ignored; errors while building the JSON or querying
						// the record are caught below and only printed.
						@Override
						protected void onSuccess(NetResponseResult response) {
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			databaseHelper.close();
		}
	}

	@Override
	public void onDestroy() {
		LogBus.i(TAG, "CollectedUpateService is onDestroy");
		super.onDestroy();
	}

}
