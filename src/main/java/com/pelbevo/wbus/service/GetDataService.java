/*
 * Syncs the user's collected bus lines between the local database and the server, with the
 * direction chosen by the "flag" string extra. For "login" it downloads the server's collections
 * for the user's phone and current city code and stores each row locally. For "resgiter" it copies
 * the local collections returned for the argument "0" under the user's phone, saves the copies,
 * and uploads them in one request. The network listeners call stopSelf when they finish.
 */
package com.pelbevo.wbus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusLineCollectedDB;
import com.pelbevo.wbus.database.BusLineDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataService extends Service {

	/**
	 * Read from SettingPreference on every start; its phone number is the key for both the
	 * download and the re-saved rows.
	 */
	private User user;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		if(intent!=null){
			String flag= intent.getStringExtra("flag");
			final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(this);
			SettingPreference sp = new SettingPreference(databaseHelper);
			user = sp.getUser();
			if(flag.equals("login")){
				
				// The reply is handled asynchronously, so onStart returns and reaches
				// databaseHelper.close() before onSuccess runs.
				NetApi.queryCollect(this, user.getPhone(), CustomApplication.cityCode, new NetResponseListener(this,true) {
					@Override
					protected void onSuccess(NetResponseResult response) {
						try {
							String json =  response.getJsonStr();
							if(json!=null){	
								JSONObject object = new JSONObject(json);
								// optJSONArray returns null when "data" is absent or not an array;
								// the loop is then skipped and the service still stops.
								JSONArray array = object.optJSONArray("data");
								if(array!=null){
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = (JSONObject) array.get(i);
										BusLineCollected linecollect = new BusLineCollected();
										linecollect.setLineId(obj.optString("lineId"));
										linecollect.setCurrentStopName(obj.optString("stopName"));
										linecollect.setJingdu(obj.optDouble("jingDu"));
										linecollect.setWeidu(obj.optDouble("weiDu"));
										linecollect.setStopId(obj.optString("stopId"));
										linecollect.setPhone(obj.optString("phone"));
										linecollect.setCityCode(obj.optString("cityCode"));
										// Rows that came from the server are stored with upload 1
										// and isDeleted 0, so LoadService's query for rows not yet
										// uploaded does not send them back.
										linecollect.setUpload(1);
										BusLineDB busLineDB=new BusLineDB(CustomApplication.cityCode);
										// The server record carries no direction, so it is taken
										// from the local bus line table for the same lineId.
										BusLine busline=busLineDB.queryBusLineByLineId(databaseHelper, obj.optString("lineId"));
										linecollect.setDirection(busline.getDirection());
										linecollect.setIsDeleted(0);
										BusLineCollectedDB.addBusLineCollected(databaseHelper, linecollect);
									}
								}
							}
							// Runs after every row is stored; the JSON error and failure paths
							// also stop the service, so every outcome here ends it.
							GetDataService.this.stopSelf();
						} catch (JSONException e) {
							e.printStackTrace();
							GetDataService.this.stopSelf();
						}
					}
					@Override
					protected void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						GetDataService.this.stopSelf();
					}
				});

				
			}else if(flag.equals("resgiter")){
				// Every row in this list is re-added with the user's phone, the current city code,
				// upload 1 and isDeleted 0; the copy also goes into collectList for the upload.
				List<BusLineCollected> list =BusLineCollectedDB.queryLineCollectedHistoryAll(databaseHelper, "0",CustomApplication.cityCode);
				List<BusLineCollected> collectList=new ArrayList<BusLineCollected>();
				if(list.size()>0){
					for (int i = 0; i < list.size(); i++) {
						BusLineCollected collect = list.get(i);
						BusLineCollected line=new BusLineCollected();
						line.setBusLine(collect.getBusLine());
						line.setCurrentStopName(collect.getCurrentStopName());
						line.setDirection(collect.getDirection());
						line.setJingdu(collect.getJingdu());
						line.setLastQueryTime(collect.getLastQueryTime());
						line.setLineId(collect.getLineId());
						line.setOrder(collect.getOrder());
						line.setPhone(user.getPhone());
						line.setQueryTimes(collect.getQueryTimes());
						line.setStopId(collect.getStopId());
						line.setUpload(1);
						line.setIsDeleted(0);
						line.setCityCode(CustomApplication.cityCode);
						line.setWeidu(collect.getWeidu());
						collectList.add(line);
						BusLineCollectedDB.addBusLineCollected(databaseHelper, line);
					}
				}
				// When nothing was copied, no request is sent.
				if(collectList.size()>0){
					JSONObject jObject = new JSONObject();
					JSONArray jArray = null;

					try {
						jArray = new JSONArray();
						String phone = user.getPhone();
						
						for (int i = 0; i < collectList.size(); i++) {
							BusLineCollected busLine = collectList.get(i);
							JSONObject json = new JSONObject();
							json.put("phone",phone);
							json.put("lineId", busLine.getLineId());
							json.put("stopId", busLine.getStopId());
							json.put("stopName", busLine.getCurrentStopName());
							json.put("jingDu", busLine.getJingdu());
							json.put("weiDu", busLine.getWeidu());
							json.put("cityCode", CustomApplication.cityCode);
							json.put("busOrder", busLine.getOrder());
							json.put("lastQueryTime", busLine.getLastQueryTime());
							json.put("queryTimes", busLine.getQueryTimes());
							jArray.put(json);
							// Putting "data" inside the loop assigns the same array again each
							// time, so the object ends with one "data" key holding every entry.
							jObject.put("data", jArray);}
						// The service stops itself only from onSuccess here.
						NetApi.addCollect(this, jObject, new NetResponseListener(GetDataService.this,true) {
							@Override
							protected void onSuccess(NetResponseResult response) {GetDataService.this.stopSelf();}});
					} catch (JSONException e) {
						e.printStackTrace();
						stopSelf();
					}
				}
			}
			// Both branches reach this line right after their request is queued; the listeners
			// still use databaseHelper when they run later.
			databaseHelper.close();
		}
	}
}
