/*
 * Downloads line and stop changes since a given lastModifyTime and upserts them into local tables.
 * onStart stores the timestamp from the intent and posts a delayed message to a CommonHandler,
 * whose handleMessage callback calls syncData. On success the "lines" and "stops" arrays are
 * parsed, upserted, and "syncTime" is recorded. The helper is then closed and the service stops.
 * With no lastModifyTime extra, no request is made.
 */
package com.pelbevo.wbus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.database.BusLineDB;
import com.pelbevo.wbus.database.BusStopDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusStop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 同步线路与站点数据
 */
public class SyncService extends Service implements CommonHandler.MessageHandler {

	private final static String TAG="wbus.SyncService";
	/**
	 * Lets the anonymous listener call stopSelf on this instance.
	 */
	SyncService service;
	SettingPreference preferences = null;
	DatabaseHelper databaseHelper;
	//lastModifyTime，用来比对数据更新时间
	private String lastModifyTime;
	
	/**
	 * 绑定Service
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Created lazily from the application context; a completed sync sets it back to null, so
		// the next start opens a new one.
		if(databaseHelper==null){
			synchronized (this) {
				if(databaseHelper==null)
					databaseHelper=DatabaseHelper.getHelper(getApplicationContext());
			}
		}
		service=this;
		preferences= new SettingPreference(databaseHelper);
		// A null intent leaves lastModifyTime null, so handleMessage skips the sync.
		lastModifyTime = intent != null ? intent.getStringExtra("lastModifyTime") : null;
		// Message 0 is delivered about 1000 ms later to handleMessage through the CommonHandler.
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	
	public synchronized void syncData(final String lastModifyTime) {
		NetApi.syncData(this, lastModifyTime, new NetResponseListener(this,true) {

			@Override
			public void onFailure(Throwable e, String error) {
				super.onFailure(e, error);
				// An earlier success may have nulled the field, so it is reopened here only to be
				// closed.
				if(databaseHelper==null){
					databaseHelper=DatabaseHelper.getHelper(getApplicationContext());
				}
				databaseHelper.close();
				service.stopSelf();
			}

			@Override
			public void onSuccess(NetResponseResult response) {
					JSONObject jsonObject=response.getDataJSONObject();
				try {
					List<BusLine> busList=new ArrayList<BusLine>();
					// Both tables are opened with the fixed code "218", not a city code read at
					// run time.
					BusLineDB busLineDB = new BusLineDB("218");
					JSONArray lineArray = jsonObject.optJSONArray("lines");
					JSONObject object;
					for (int i = 0; i < lineArray.length(); i++) {
						object = lineArray.getJSONObject(i);
						BusLine busLine = new BusLine();
						busLine.setDirection(object.optInt("d"));
						busLine.setEndStopName(object.optString("e"));
						busLine.setFirstTime(object.optString("f"));
						busLine.setLastTime(object.optString("l"));
						busLine.setLineId(object.optString("i"));
						busLine.setLineName(object.optString("m"));
						busLine.setLineNo(object.optString("n"));
						busLine.setStartStopName(object.optString("s"));
						busLine.setStopsNum(object.optInt("u"));
						busList.add(busLine);
					}
					
					Log.e(TAG, "increase new busline num = "+busList.size());
					if(databaseHelper==null){
						databaseHelper=DatabaseHelper.getHelper(getApplicationContext());
					}
					busLineDB.insertOrUpdateBusLine(databaseHelper, busList);
					
					JSONArray stopArray = jsonObject.optJSONArray("stops");
					BusStopDB busStopDB = new BusStopDB("218");
					List<BusStop> stopList = new ArrayList<BusStop>();
					for (int i = 0; i < stopArray.length(); i++) {
						object = stopArray.getJSONObject(i);
						BusStop busStop = new BusStop();
						// getString, unlike the optString calls, throws when "i" is missing; the
						// catch then skips the stop upsert and syncTime, while lines already
						// upserted stay.
						busStop.setStopId(object.getString("i"));
						busStop.setStopName(object.optString("n"));
						busStop.setJingdu(object.optDouble("j"));
						busStop.setWeidu(object.optDouble("w"));
						stopList.add(busStop);
					}
					Log.e(TAG, "increase new busStop num = "+stopList.size());
					busStopDB.insertOrUpdateBusStop(databaseHelper, stopList);
					// Recorded only after both upserts have run.
					preferences.setPrefString("syncTime", PubFun.getCurrentDate());
				} catch (JSONException e) {
				}finally{
					// The finally block runs after success and after a JSON error alike; nulling
					// the field makes the next onStart reopen the helper.
					if(databaseHelper!=null){
						databaseHelper.close();
						databaseHelper=null;
					}
					service.stopSelf();
				}
				
			}
		});

	}
	
	Handler handler=new CommonHandler(this);
	@Override
	public void handleMessage(Message msg) {
		// Repeated starts each post a message, and each one with a timestamp triggers its own
		// syncData call.
		if(lastModifyTime!=null)
			syncData(lastModifyTime);
	}

}
