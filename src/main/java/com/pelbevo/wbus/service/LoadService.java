/*
 * Runs three passes over the user's collected lines for the current city each time it is started.
 * Rows not yet uploaded are sent with addCollect and updated locally through updateCollect once
 * the server accepts them. Rows deleted locally but already uploaded are sent with deleteCollect
 * and removed locally only after that succeeds. Rows both deleted and never uploaded are removed
 * locally with no request. The phone comes from SettingPreference and the city code from
 * CustomApplication.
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
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadService extends Service {
	private final static String TAG = "LoadService";

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogBus.i(TAG, "LoadService is onCreate");
	}
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		LogBus.i(TAG, "LoadService is onDestroy");
		super.onDestroy();
	}
	/* (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// A new helper and user are loaded on every start; phone and cityCode scope all three
		// queries below.
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(this);
		final SettingPreference sp = new SettingPreference(databaseHelper);
		final User user = sp.getUser();
		final String phone = user.getPhone();
		final String cityCode =  CustomApplication.cityCode;
		/*************************上传本地收藏的线路***************************/
		final List<BusLineCollected> list =BusLineCollectedDB.queryNotUploadCollected(databaseHelper,phone, cityCode);
		if(list.size()>0){
			JSONObject jObject = new JSONObject();
			JSONArray jArray = null;

			try {
				jArray = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					BusLineCollected busLine = list.get(i);
					JSONObject json = new JSONObject();
					// Unlike GetDataService, the phone and city are taken from each stored row,
					// not from the current user.
					json.put("phone",busLine.getPhone());
					json.put("lineId", busLine.getLineId());
					json.put("stopId", busLine.getStopId());
					json.put("cityCode", busLine.getCityCode());
					json.put("jingDu", busLine.getJingdu());
					json.put("weiDu", busLine.getWeidu());
					json.put("busOrder", busLine.getOrder());
					json.put("lastQueryTime", busLine.getLastQueryTime());
					json.put("queryTimes", busLine.getQueryTimes());
					json.put("stopName", busLine.getCurrentStopName());
					jArray.put(json);
				}
				jObject.put("data", jArray);

				NetApi.addCollect(this, jObject, new NetResponseListener(this, true) {
					@Override
					protected void onSuccess(NetResponseResult response) {
						for (int i = 0; i < list.size(); i++) {
							BusLineCollected collect = list.get(i);
							// Rows are updated one at a time and only on success, so after a
							// failed request they still match the query on the next start.
							BusLineCollectedDB.updateCollect(databaseHelper, collect);
						}  
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/*************************删除本地已经上传服务器的收藏***************************/
		final List<BusLineCollected> deletedList = BusLineCollectedDB.queryDeletedAndUploaded(databaseHelper, phone, cityCode);
		if(deletedList!=null && deletedList.size()>0){

			try {
				JSONObject jObject = new JSONObject();
				JSONArray jsonArry = new JSONArray();

				for(int i=0;i<deletedList.size();i++){
					BusLineCollected bc =  deletedList.get(i);
					JSONObject jsObject = new JSONObject();
					jsObject.put("phone", bc.getPhone());
					jsObject.put("lineId", bc.getLineId());
					jsObject.put("stopId", bc.getStopId());
					jsObject.put("cityCode", bc.getCityCode());
					jsObject.put("jingDu", bc.getJingdu());
					jsObject.put("weiDu", bc.getWeidu());
					// Each delete entry carries only phone, lineId, stopId, cityCode and
					// coordinates, without order or query statistics.
					jsonArry.put(jsObject);
				}
				jObject.put("data", jsonArry);
				NetApi.deleteCollect(this, jObject , new NetResponseListener(this, true) {
					@Override
					protected void onSuccess(NetResponseResult response) {
						BusLineCollectedDB.deleteMultiLineCollected(databaseHelper, deletedList);
					}
	
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		/**************************删除本地未上传并且已经删除的收藏******************************/
		final List<BusLineCollected> deleted1List = BusLineCollectedDB.queryNotUploadAndDeleted(databaseHelper,phone,cityCode);
		if(deleted1List!=null && deleted1List.size()>0){
			BusLineCollectedDB.deleteMultiLineCollected(databaseHelper, deleted1List);
		}

				// Runs right after the requests are queued; the success listeners above still use
				// databaseHelper afterwards.
				databaseHelper.close();
	}
	

}
