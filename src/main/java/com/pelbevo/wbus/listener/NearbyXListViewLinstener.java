/*
 * Fills the nearby list from the device location. A refresh starts the location client, whose
 * callback stores latitude and longitude, stops the client and calls queryData. queryData sends
 * the current position, plus the ids of the user's saved stops within 2000 of it, to the server.
 * It then parses the reply into Nearby items and puts a header item first on refresh. Progress
 * goes to the caller's handler as what codes 0, 2, 3, 4, 6, 7 and 8; the first load uses its own
 * codes until isFirst is cleared. The base url and action are null because requests go through a
 * dedicated API call.
 */
package com.pelbevo.wbus.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.XListView;
import com.pelbevo.wbus.adapter.XListAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.Nearby;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本站附近 下拉监听器
 * 
 */
public class NearbyXListViewLinstener extends XListViewListener<Nearby>{
	protected final int PAGECONT = 10;
	private LocationClient mLocationClient = null; // 位置捕获监听事件
	/**
	 * Cleared after the first server reply, whether it succeeds or fails; this switches the
	 * handler codes from first-load ones to later ones.
	 */
	private boolean isFirst = true;//是否首次加载
	private boolean isFirstTransform = true;
	private DatabaseHelper databaseHelper;
	private String tempStopName = null;
	public double weidu;// 纬度
	public double jingdu;// 经度
	public Handler handler;

	public NearbyXListViewLinstener(Context context, XListView listView,
			XListAdapter<Nearby> adapter,Handler handler,DatabaseHelper databaseHelper) {
		super(context, listView, adapter, null, null);
		initLocation(context); // 开启定位
		this.handler = handler;
		this.databaseHelper = databaseHelper;
	}

	/**
	 * 查询加载数据
	 * 
	 * @param what
	 */
	@Override
	public void questData(final int what) {
		// A coordinate sum of zero means no fix has been stored yet, so nothing runs; refresh()
		// has no such check and is how the first fix is obtained.
		if (weidu + jingdu != 0) {
			if (what == WHAT_DID_REFRESH) {
				if(isFirst){
					Message msg = new Message();msg.what = 0;
					handler.sendMessage(msg);
				}
				// Refresh never queries directly: the location callback calls queryData once a fix
				// arrives.
				mLocationClient.start();
				if (mLocationClient != null && mLocationClient.isStarted()) {
					mLocationClient.requestLocation();
				}
			} else {
				// Load-more reuses the last stored position.
				queryData(what);
			}
		}
	}
	private void queryData(final int what){
		SettingPreference settingPreference = new SettingPreference(databaseHelper);
		String phone = settingPreference.getUser().getPhone();
		// When the user's phone is empty, saved entries are looked up under "0".
		List<BusLineCollected> list = BusDbHelper.queryaAllCollected(databaseHelper, CustomApplication.cityCode, "".equals(phone)?"0":phone);
		JSONArray array = new JSONArray();
		try {
			JSONObject obj = null;
			for (int i = 0; i < list.size(); i++) {
				// Only saved stops within 2000 of the current position, as Tools.getDistance
				// measures it, are sent, using the short keys l and s.
				if(Tools.getDistance(jingdu, weidu,list.get(i).getJingdu(),list.get(i).getWeidu())<=2000){
					obj = new JSONObject();
					obj.put("l",list.get(i).getLineId());
					obj.put("s", list.get(i).getStopId());
					array.put(obj);
				}
			}			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		LogBus.e("", "array="+array.toString());
		String lineStop="";
		// With no saved entries an empty string is sent; if there are saved entries but none are
		// near, "[]" is sent.
		if(list.size()>0){
			lineStop = array.toString();
		}
		NetApi.queryBusLineNearby(context, jingdu, weidu, lineStop, new NetResponseListener(context, true) {
			@Override
			public void onSuccess(NetResponseResult response) {
				// The first reply sends what 7; later refreshes send 3 after 200 ms; load-more
				// sends nothing.
				if(isFirst){
					Message msg = new Message();msg.what = 7;
					handler.sendMessage(msg);
					isFirst = false;
				} else if (what == WHAT_DID_REFRESH) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessageDelayed(msg, 200);
				}
				try {
					List<Nearby> list = parserData(response.getDataJSONArray());
					if (what == WHAT_DID_REFRESH) {
						// On every refresh a blank Nearby of type "0" is put first as the list
						// header.
						Nearby nearHead = new Nearby();
						nearHead.setType("0");
						list.add(0, nearHead);
						dataList.clear();
						isFirstTransform = true;
					}
					dataList.addAll(list);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyComplete();
			}
			@Override
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A reply such as "N:no data" sends what 8, with the text after the first colon,
				// here "no data", in the bundle under "error".
				if(ValidateUtils.isNotEmpty(content)&&content.split(":")[0].equals("N")){
					Message m = new Message();m.what = 8;
					Bundle bundle = new Bundle();
					bundle.putString("error", content.split(":")[1]);
					m.setData(bundle);handler.sendMessage(m);
					isFirst = false;
				} else if(isFirst){
					Message m = new Message();m.what = 6;
					handler.sendMessage(m);
					isFirst = false;
				} else {	
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessageDelayed(msg, 200);
				}
				notifyComplete();
			}
		});
	}
	
	@Override
	protected void failNotifi(Throwable error, String content) {
		
	}
	
	/**
	 * 捕获定位
	 * 
	 * @param context
	 */
	public void initLocation(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);
		option.setScanSpan(1000);// 当所设的整数值大于等于1000（ms）时，定位SDK内部使用定时定位模式。
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		option.setServiceName("\u90af\u90f8\u4ea4\u901a");
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		mLocationClient.setLocOption(option);
	}

	/**
	 * 刷新定位
	 */
	public void refresh() {
		// Does the same as the refresh branch of questData but without the coordinate check, so it
		// also works before the first fix.
		if(isFirst){
			Message msg = new Message();msg.what = 0;
			handler.sendMessage(msg);
		}
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}

	/** 下拉刷新默认方法 */
	@Override
	public void onRefresh() {
		pageIndex = 0;
		questData(WHAT_DID_REFRESH);
	}

	/** 下拉加载默认方法 */
	@Override
	public void onLoadMore() {
		pageIndex++;
		questData(WHAT_DID_MORE);
	}

	@Override
	protected List<Nearby> parserData(JSONArray array) throws JSONException {
		// The current coordinates are passed to the parser along with the rows.
		return ParseJSON.parserNearby(array, jingdu, weidu);
	}
	
	/**
	 * 实现实时位置回调监听
	 * 
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the client keeps running.
			if (location != null) {
				if(isFirst){
					Message msg = new Message();msg.what = 2;
					handler.sendMessage(msg);	
				}
				//纬度
				weidu = location.getLatitude();
				//经度
				jingdu = location.getLongitude();
				// Stopping here ends the 1000 ms periodic scan after one fix, so each refresh
				// triggers exactly one query.
				mLocationClient.stop();
				queryData(WHAT_DID_REFRESH);
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
}
