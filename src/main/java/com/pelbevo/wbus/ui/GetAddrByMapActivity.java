/*
 * Lets the user pick a point on a Baidu map and returns it to the calling activity. onCreate makes
 * sure the application-wide BMapManager exists and is started, and sets a default map center. It
 * also makes a one-shot location request whose callback recenters the map and stores the fix in
 * BusTransferActivity.mLocation. Map touches go through a GestureDetector: a single tap turns the
 * pixel into currentPt and shows a popup there. Clicking the popup layout returns the point with
 * result code 1009. The lifecycle methods forward to the MapView and start or stop the location
 * client.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.wbus.application.CustomApplication;
import com.calmefen.hdbus.R;

public class GetAddrByMapActivity extends BaseActivity implements View.OnTouchListener {

	private CustomApplication app;
	private LocationClient mLocationClient = null;
	private MapView mapView;
	private GestureDetector mGesture;	
	private MapController mMapController = null;
	private GeoPoint currentPt;
	private PopupOverlay pop = null;
	private LinearLayout popLinearLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CustomApplication) this.getApplication();
		// The manager lives on the application object, so it is created once and reused, but start
		// is called on every onCreate.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
		}
		app.mBMapManager.start();

		setContentView(R.layout.activity_get_addr_by_map, true);
		setTitle("点击地图选点");

		mGesture = new GestureDetector(this, new GestureListener());
		mapView = (MapView) findViewById(R.id.chioce_bmapView);
		mapView.setOnTouchListener(this);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setScanSpan(-1); // 定位请求只发起一次
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型
		option.setServiceName("示例出行");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// 请求定位
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}

		mMapController = mapView.getController();
		mMapController.setZoom(14.0F);
		mMapController.enableClick(true);
		// GeoPoint takes integer microdegrees, so 36616566 means 36.616566 degrees latitude. This
		// center holds until the first location fix arrives.
		mMapController.setCenter(new GeoPoint(36616566, 114500174)); // 地图默认地点

		popLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.map_choice_pop, null);
		// 点击弹出框后，将所选点作为结果返回
		popLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentPt is always set by a tap before the popup is shown, so it is filled
				// whenever this click can happen. Latitude and longitude go back as int
				// microdegrees. The intent is only used as result data.
				Intent intent=new Intent(GetAddrByMapActivity.this, SearchPoiActivity.class);
				intent.putExtra("name", "地图上的点");
				intent.putExtra("lat", currentPt.getLatitudeE6() );
				intent.putExtra("lng", currentPt.getLongitudeE6());
				
				GetAddrByMapActivity.this.setResult(1009, intent);
				GetAddrByMapActivity.this.finish();
			}
		});
		
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// Clicking the overlay hides the popup, and refresh redraws the map without it.
				pop.hidePop();
				mapView.refresh();
			}
		};
		pop = new PopupOverlay(mapView, popListener);
	}

	/**
	 * 实现定位监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The latest fix is kept in a static field so BusTransferActivity can read it.
				BusTransferActivity.mLocation = location;
				// Degrees are scaled by 1E6 and cast to int, which truncates. For example,
				// 36.6165669 becomes 36616566.
				GeoPoint gt = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
				mMapController.setCenter(gt); // 将当前位置设为地图中心点

				// The client stops after the first fix. onResume starts it again, so each resume
				// produces a new fix and recenter.
				if (mLocationClient.isStarted()) {// 停止定位
					mLocationClient.stop();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's return value decides whether the MapView still handles the touch.
		// onSingleTapUp returns false, so the map keeps its own tap, pan and zoom handling.
		return mGesture.onTouchEvent(event);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			// fromPixels converts view coordinates to a geographic point using the map's current
			// zoom and center.
			currentPt = mapView.getProjection().fromPixels(x, y);
			pop.showPopup(popLinearLayout, currentPt, 8);
			return false;
		}
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// This restarts the location client on every resume, including the first one right after
		// onCreate.
		mLocationClient.start();
		mapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the MapView state into the same bundle lets it be handed back in
		// onRestoreInstanceState.
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The client may already have stopped after its first fix, so it is stopped only if still
		// running. Then the map is destroyed.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		mapView.destroy();
		super.onDestroy();
	}

}
