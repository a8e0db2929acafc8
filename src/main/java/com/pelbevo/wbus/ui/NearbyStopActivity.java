/*
 * Shows bus stops near the user on a Baidu map and lets the user open a stop's details. A location
 * fix from the location client re-centres the map and loads nearby stops from the local database,
 * one marker per stop in nearbyStopList. When the user finishes dragging the map, a delayed
 * handler message reloads stops around the new map centre, but only once the centre has moved more
 * than 1000 getDistance units from the last reload point. Tapping a marker shows a button popup
 * with the stop's name, and clicking that button opens BusStopDetailActivity for the tapped stop.
 */
package com.pelbevo.wbus.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.Tools;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.BusStop;
import com.calmefen.hdbus.R;

import java.util.ArrayList;

public class NearbyStopActivity extends BaseActivity implements
		View.OnClickListener, CommonHandler.MessageHandler, View.OnTouchListener {
	/** TAG */
	private static final String TAG = NearbyStopActivity.class.getSimpleName();

	/** MapView */
	private MapView mapView;

	/** MapController */
	private MapController mMapController = null;

	/** PopupOverlay */
	private PopupOverlay pop = null;

	/** MyLocationOverlay */
	private MyLocationOverlay mLocationOverlay = null;

	/** MyOverlay */
	private MyOverlay mStopOverlay = null;

	/** LocationClient */
	private LocationClient mLocationClient = null;

	/** locData */
	private LocationData locData = null;

	/** nearbyStopList */
	private ArrayList<BusStop> nearbyStopList = new ArrayList<BusStop>();

	/** mStop */
	private BusStop mStop = null;

	/** 地图上站点名称的按钮 */
	private Button button = null;

	/**
	 * Becomes true on the first location fix and stays true; until then onTouch posts no reload
	 * message, so the map is not queried before any position is known.
	 */
	private boolean mIsLocation = false;
	
	private CustomApplication app;
	
	/**	curLocation */
	private GeoPoint curLocation;
	
	/**
	 * Latest fix from the location listener; updateLocation copies its longitude and latitude into
	 * locJingdu and locWeidu.
	 */
	private BDLocation mLocation;
	
	/**	locJingdu */
	private double locJingdu;
	
	/**	locWeidu */
	private double locWeidu;
	
	/**	tempJingdu */
	private double tempJingdu;
	
	/**	tempWeidu */
	private double tempWeidu;
	
	/**
	 * CommonHandler is given this activity as its MessageHandler, so the delayed message posted in
	 * onTouch is handled by handleMessage.
	 */
	private Handler mHandler = new com.pelbevo.core.util.CommonHandler(this);
	
	private ImageView curentLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_stop, true);
		setTitle("周边站点");

		// The map manager is kept on the application object and created only if none exists yet,
		// then started before any map view is set up.
		app = (CustomApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
		}
		app.mBMapManager.start();
		initView();
		initMapAndLocationPosition();
		initLocationClient();
		initOverlay(this);

	}
	/**
	 *	初始化控件
	 */
	private void initView() {
		curentLocation = (ImageView) findViewById(R.id.curent_location);
		curentLocation.setOnClickListener(this);
	}

	/**
	 * Replaces nearbyStopList with the stops the database returns for the given point and redraws
	 * the markers; if the query throws, the old list and markers stay as they were.
	 */
	private void initData(double jingdu, double weidu) {
		try {
			nearbyStopList = BusDbHelper.queryBusStopByLocation(
					databaseHelper, CustomApplication.cityCode, jingdu, weidu);
			updateNearStop();
		} catch (Exception e) {
		}
		
	}

	/**
	 * 初始化地图,定位获取当前位置
	 */
	private void initMapAndLocationPosition() {
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setOnTouchListener(this);
		mapView.setBuiltInZoomControls(true);
		mMapController = mapView.getController();
		mMapController.setZoom(17);
		mMapController.enableClick(true);
		mMapController.setZoomGesturesEnabled(true);
		// Fixed starting centre, used until the first fix re-centres the map through
		// updateLocation.
		mMapController.setCenter(new GeoPoint(36616566, 114500174));
		locData = new LocationData();
		mLocationOverlay = new MyLocationOverlay(mapView) {

			// Taps on the user's own location marker just return true and trigger nothing else.
			@Override
			protected boolean dispatchTap() {
				return true;
			}
		};
		mLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		mLocationOverlay.setData(locData);
		mapView.getOverlays().add(mLocationOverlay);
		mLocationOverlay.enableCompass();
	}

	/**
	 * 初始化请求定位
	 */
	private void initLocationClient() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setScanSpan(7200000);// 扫描定时
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setServiceName("邯郸交通");// 设置发起定位请求的服务名
		option.setIsNeedAddress(true);// 设置需要地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Asks for a fix straight away; the answer reaches MyLocationListener.onReceiveLocation.
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();

	}

	/**
	 * Builds the stop marker layer and a single reusable button that the popup shows for whichever
	 * marker was tapped last.
	 */
	private void initOverlay(Context context) {
		mStopOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.line_detial_ditu_press), mapView);
		mapView.getOverlays().add(mStopOverlay);
		button = new Button(this);
		button.setTextSize(18);
		button.setPadding(20, 20, 30, 50);
		button.setBackgroundResource(R.drawable.map_stop_name);

		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		};

		pop = new PopupOverlay(mapView, popListener);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mStop is null until a marker is tapped, so clicks before that do nothing.
				if (mStop != null) {
					Intent intent = new Intent(NearbyStopActivity.this,
							BusStopDetailActivity.class);
					intent.putExtra("busStop", mStop);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 *	更新站点位置
	 */
	private void updateNearStop() {
		// Skips redrawing once the activity is finishing; old markers are cleared first so
		// repeated reloads never pile up duplicates.
		if(mStopOverlay!=null && !isFinishing()){
			if(mStopOverlay.getAllItem().size() != 0){
				mStopOverlay.removeAll();
			}
			for (int i = 0; i < nearbyStopList.size(); i++) {
				// Degrees are scaled to the integer micro-degree form GeoPoint uses, truncating,
				// e.g. 114.5001749 becomes 114500174.
				int jd = (int) (nearbyStopList.get(i).getJingdu() * 1E6);
				int wd = (int) (nearbyStopList.get(i).getWeidu() * 1E6);
				// GeoPoint takes latitude first, so weidu goes before jingdu, matching curLocation
				// below.
				GeoPoint pt = new GeoPoint(wd, jd);
				OverlayItem item = new OverlayItem(pt, "", "");
				mStopOverlay.addItem(item);
			}
			mapView.refresh();
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null) {
				return;
			}
			mLocation = location;
			// The fix is ignored if the map view was never created.
			if (mapView != null) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				// 更新定位数据
				mLocationOverlay.setData(locData);
				mIsLocation = true;
				curLocation = new GeoPoint((int)(location.getLatitude() * 1E6),
						(int)(location.getLongitude() * 1E6));
				// updateLocation must run before initData, because it is what copies this fix into
				// locJingdu and locWeidu, which initData then uses as the query point.
				updateLocation();
				initData(locJingdu, locWeidu);
			}
		}

		public void onReceivePoi(BDLocation location) {
	
		}
	}

	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// Marker indexes line up with nearbyStopList because updateNearStop adds one item per
			// list entry in list order from the same list.
			mStop = nearbyStopList.get(index);
			int jd = (int) (mStop.getJingdu() * 1E6);
			int wd = (int) (mStop.getWeidu() * 1E6);
			GeoPoint pt = new GeoPoint(wd, jd);
			button.setText(mStop.getStopName());
			pop.showPopup(button, pt, 32);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Taps on empty map area are not consumed.
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.curent_location:
				mLocationClient.start();
				if (mLocationClient != null && mLocationClient.isStarted()) {
					// Re-centres on the last known fix at once, then requests a fresh one whose
					// result goes through the listener again.
					updateLocation();
					mLocationClient.requestLocation();
				}
				break;
	
			default:
				break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Map centre is read in micro-degrees and divided by 1E6, e.g. a longitudeE6 of 114500000
		// gives 114.5.
		GeoPoint centerPt = mapView.getMapCenter();
		double currentJingdu = centerPt.getLongitudeE6() / 1E6;
		double currentWeidu = centerPt.getLatitudeE6() / 1E6; 
		// tempJingdu stays 0 until the first drag-triggered reload, so until then distance is
		// measured from the located position, and afterwards from the centre of the last reload.
		if (tempJingdu <= 0) {
			if(Tools.getDistance(currentJingdu, currentWeidu, locJingdu, locWeidu) > 1000){
				initData(currentJingdu, currentWeidu);
				tempJingdu = currentJingdu;
				tempWeidu = currentWeidu;
			}
		} else {
			if(Tools.getDistance(currentJingdu, currentWeidu, tempJingdu, tempWeidu) > 1000){
				initData(currentJingdu, currentWeidu);
				tempJingdu = currentJingdu;
				tempWeidu = currentWeidu;
			}
		}
	}
	/**
	 *	更新用户位置
	 */
	private void updateLocation() {
		// Before any fix mLocation is null, so reading it throws and the catch leaves locJingdu
		// and locWeidu unchanged.
		try {
			mMapController.setZoom(17);
			mMapController.animateTo(curLocation);
			mapView.refresh();
			locJingdu = mLocation.getLongitude();
			locWeidu = mLocation.getLatitude();
		} catch (Exception e) {
			
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The 500 ms delay lets the map settle after the finger lifts before its centre is read;
		// returning false leaves the touch for the map's own panning and zooming.
		if(event.getAction() == MotionEvent.ACTION_UP && mIsLocation){
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The map view is told about each lifecycle change of the activity.
		mapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped before the map view is destroyed.
		if(mLocationClient!=null){
			mLocationClient.stop();
		}
		mapView.destroy();
	}
}
