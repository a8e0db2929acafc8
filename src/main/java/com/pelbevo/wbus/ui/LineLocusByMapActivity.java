/*
 * Shows one bus line on the map together with the user's position and live bus positions. onCreate
 * starts location updates and a POI search for the line name. The chosen POI uid comes back to
 * handleMessage as what 2, which starts a bus line search; that route returns as what 1 and is
 * drawn with its stops. Each location fix arrives as what 4 to move the location marker, and it
 * also triggers a live-bus query whose parsed list returns as what 3 to redraw the bus markers.
 * The SDK and network callbacks post their results to handler, whose messages are dispatched in
 * handleMessage by what.
 */
package com.pelbevo.wbus.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.listener.DefaultMKSearchListener;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLive;
import com.pelbevo.wbus.model.BusStop;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class LineLocusByMapActivity extends BaseActivity implements
		CommonHandler.MessageHandler {
	
	/**
	 * Popup layout shown over a bus marker when that marker is tapped.
	 */
	private LinearLayout popLinearLayout;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private PopupOverlay pop = null;
	/**
	 * Route overlay items without the route's first and last item; a tap on the route is mapped to
	 * one of these for its point and title.
	 */
	private ArrayList<OverlayItem> stopOverItems = null;
	/**
	 * Copy of mOverlay's items after each live update, so MyOverlay.onTap can find the tapped bus
	 * by the same index.
	 */
	private ArrayList<OverlayItem> busOverItems = null;
	private MyOverlay mOverlay = null;
	/**
	 * Popup view for a tapped stop; its text is the stop name, which is looked up in the database
	 * when the popup is clicked.
	 */
	private Button button = null;
	private BusLine busLine;

	private MKRoute route;
	/**
	 * Name sent to the POI search, possibly shortened from the line's own name.
	 */
	private String lineName;

	private LocationClient mLocationClient = null;
	private MyLocationOverlay mLocationOverlay = null;
	private BDLocation location;
	private MKSearch mKSearch;

	/**
	 * Receives messages from the SDK and network callbacks; handleMessage dispatches what values 1
	 * to 4.
	 */
	Handler handler = new CommonHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomApplication app = (CustomApplication) this.getApplication();
		// The map manager is kept on the application object and created only when absent, but it
		// is started on every onCreate.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
		}
		app.mBMapManager.start();
		setContentView(R.layout.activity_line_map, true);

		// busLine comes from the launching intent under "busLine"; its name, start stop and id are
		// read later, so it must be present.
		busLine = getIntent().getParcelableExtra("busLine");

		setTitle(busLine.getLineName());
		findViewById(R.id.remind_text).setVisibility(View.VISIBLE);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		// Asks for a fix every 20000 ms, so the live-bus query repeats at that interval while the
		// client runs.
		option.setScanSpan(20000);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setServiceName("邯郸交通");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Requests a fix at once instead of waiting for the first scan interval.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
		
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.setZoom(17);
		mMapController.enableClick(true);
		// Fixed initial center in microdegree units; it is replaced once the route arrives.
		GeoPoint point = new GeoPoint(36616566, 114500174);
		mMapController.setCenter(point);
		// Must run after mMapView is assigned, because initOverlay creates the bus overlay, stop
		// button and popup only for a non-null map view.
		initMapView(this);
		/**
		 * 创建自定义overlay
		 */
		mLocationOverlay = new MyLocationOverlay(mMapView) {
			// Taps on the location marker are reported as handled and do nothing else.
			@Override
			protected boolean dispatchTap() {
				return true;
			}

		};

		mMapView.getOverlays().add(mLocationOverlay);
		mKSearch = new MKSearch();
		lineName = busLine.getLineName();
		// These names are rewritten to the shorter form searched for in the POI service. "901内"
		// and "901外" both become "901", so the direction tests inside onGetPoiResult read the
		// original name from busLine.
		if (lineName.equals("901内") || lineName.equals("901外")) {
			lineName = "901";
		}
		if (lineName.equals("83路(环线)")) {
			lineName = "83";
		}
		if (lineName.equals("84路(环线)")) {
			lineName = "84";
		}
		if (lineName.equals("3202")) {
			lineName = "320";
		}

		// Each callback turns its result into a handler message instead of changing the map inside
		// the callback.
		mKSearch.init(app.mBMapManager,
				new DefaultMKSearchListener() {
					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {
						// A non-zero error is ignored, so a failed line lookup leaves the map
						// without a route.
						if (iError == 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result.getBusRoute();
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onGetPoiResult(MKPoiResult result, int type, int iError) {
						// 错误号可参考MKEvent中的定义
						if (iError == 0 && type == 11) {
							ArrayList<MKPoiInfo> list = result.getAllPoi();
							String uid = result.getPoi(0).uid;
							// With several matches, the first POI is the default. "901内" takes the
							// second, and "901外" keeps the first. For other lines, the first
							// result is kept when its name contains the start stop before a "-";
							// otherwise the second is taken.
							if (list.size() > 1) {
								if (busLine.getLineName().equals("901内")) {
									uid = result.getPoi(1).uid;
								} else if (busLine.getLineName().equals("901外")) {
									uid = result.getPoi(0).uid;
								}else{
									String  s = list.get(0).name;
									int index = s.indexOf(busLine.getStartStopName());
									
									// Example: if the first name is "A-B" and the start stop is
									// "A", then index is 0 and "-" is at 1, so the first result is
									// kept; if the start stop is "B" or absent, the second is
									// used.
									if(index !=-1 && s.indexOf("-")>index ){
										// 线路名称以起点站开头时取第一条结果
										uid =  result.getPoi(0).uid;
									}else{
										uid = result.getPoi(1).uid;
									}
								}
							}
							Message msg = new Message();
							msg.what = 2;
							msg.obj = uid;
							handler.sendMessage(msg);
						}
					}
				});
		// Starts the chain: POI result, then what 2, then the line search, then what 1 with the
		// route.
		mKSearch.poiSearchInCity("邯郸", lineName);

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			route = (MKRoute) msg.obj;
			// A route that arrives after the activity has begun finishing is dropped without
			// drawing.
			if (mMapView == null || isFinishing())
				return;
			RouteOverlay routeOverlay = new RouteOverlay(
					LineLocusByMapActivity.this, mMapView) {
				// Route item 0 and the items from 1 to the stored count both map to stopOverItems
				// at index minus one, except item 0, which uses the first stored stop. Indices
				// past the stored count use the last one. Example: with 5 route items, 3 stops are
				// stored; tap 2 shows stop 1, and tap 4 shows stop 2.
				public boolean onTap(int index) {
					GeoPoint pt;
					if (index == 0) {
						// 第一个站的坐标
						pt = stopOverItems.get(index).getPoint();
						button.setText(stopOverItems.get(index).getTitle());
					} else if (index > stopOverItems.size()) {

						// 最后一站坐标
						pt = stopOverItems.get(stopOverItems.size() - 1)
								.getPoint();
						button.setText(stopOverItems.get(
								stopOverItems.size() - 1).getTitle());
					} else {
						// 其他站台坐标
						pt = stopOverItems.get(index - 1).getPoint();

						button.setText(stopOverItems.get(index - 1).getTitle());

					}

					pop.showPopup(button, pt, 10);

					// 设置中心点

					mMapController.animateTo(pt);
					return true;
				}

				@Override
				public boolean onTap(GeoPoint pt, MapView mapView) {
					// 在非泡泡处的点击响应
					if (pop != null) {

						// A tap off the popup hides it and also removes the stop button from the
						// map view.
						pop.hidePop();
						mapView.removeView(button);
					}
					return false;
				}
			};
			routeOverlay.setData(route);
			ArrayList<OverlayItem> list = routeOverlay.getAllItem();
			// Skips the first and last route items, so with 5 items only indices 1 to 3 are
			// stored.
			for (int i = 1; i < list.size() - 1; i++) {
				stopOverItems.add(list.get(i));
			}
			// 添加路线图层
			mMapView.getOverlays().add(routeOverlay);
			// 刷新地图
			mMapController.setCenter(stopOverItems.get(0).getPoint());
			// The map is first centered on the first stored stop, then zoomed to fit the whole
			// route's span.
			mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
					routeOverlay.getLonSpanE6());
			mMapView.refresh();
			break;
		case 2:
			String uid = (String) msg.obj;
			// Looks up the full bus line by the uid that the POI result chose.
			mKSearch.busLineSearch("邯郸", uid);
			break;
		case 3:
			List<BusLive> list1 = (List<BusLive>) msg.obj;
			updateBusOverlay(list1);
			break;
		case 4:
			location = (BDLocation) msg.obj;
			if (location != null) {
				// The radius is forced to 1000 before it is copied into accuracy, so the accuracy
				// circle always has that size.
				location.setRadius(1000);
				LocationData locData = new LocationData();
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				mLocationOverlay.setData(locData);
				if (mMapView != null && !isFinishing()) {
					mMapView.refresh();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新车辆实况
	 * 
	 */
	private void updateBusOverlay(List<BusLive> list) {
		// Skipped if the bus overlay was never created or the activity is finishing. Old markers
		// are removed so that only the latest list is shown.
		if (mOverlay != null && !isFinishing()) {
			if (mOverlay.getAllItem().size() != 0) {
				mOverlay.removeAll();
			}
			for (int i = 0; i < list.size(); i++) {
				// Degrees become integer microdegrees by truncation: 114.5001739 gives 114500173.
				// GeoPoint takes latitude first, hence (wd, jd).
				int jd = (int) ((list.get(i).getJingdu()) * 1e6);
				int wd = (int) ((list.get(i).getWeidu()) * 1e6);
				GeoPoint pt = new GeoPoint(wd, jd);
				// Live positions are treated as WGS84 and converted into the map's coordinate
				// system before they are plotted.
				GeoPoint bdpt = CoordinateConvert.fromWgs84ToBaidu(pt);
				OverlayItem item = new OverlayItem(bdpt, "", "");
				mOverlay.addItem(item);

			}
			// Kept in the same order as the overlay's items so tap indices line up.
			if (busOverItems != null) {
				busOverItems.clear();
				busOverItems.addAll(mOverlay.getAllItem());
				mMapView.refresh();
			}

		}
	}

	/**
	 * 初始化地图
	 * 
	 * @param context
	 * 
	 */
	public void initMapView(Context context) {
		initOverlay(this);
		// 刷新地图
		mMapView.refresh();
	}

	/**
	 * 初始化图层
	 * 
	 * @param context
	 */
	public void initOverlay(Context context) {

		// Both lists are created before the null check, so they exist even when the map view is
		// missing.
		stopOverItems = new ArrayList<OverlayItem>();
		busOverItems = new ArrayList<OverlayItem>();
		if (mMapView != null && !isFinishing()) {

			mOverlay = new MyOverlay(getResources().getDrawable(
					R.drawable.bus_move), mMapView);
			mMapView.getOverlays().add(mOverlay);

			button = new Button(this);
			button.setTextSize(18);
			button.setPadding(20, 20, 30, 50);
			button.setBackgroundResource(R.drawable.map_stop_selector);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Finds the stop by its displayed name in the current city; nothing happens if
					// no stop matches.
					BusStop stop = BusDbHelper.queryBusStopByStopName(databaseHelper,
							CustomApplication.cityCode, button.getText()
									.toString());
					if (stop != null) {
						Intent intent = new Intent(LineLocusByMapActivity.this,
								BusStopDetailActivity.class);
						intent.putExtra("busStop", stop);
						startActivity(intent);
					}
				}
			});

			PopupClickListener popListener = new PopupClickListener() {
				@Override
				public void onClickedPopup(int index) {

					// Clicking the popup only hides it.
					pop.hidePop();
					mMapView.refresh();

				}
			};
			pop = new PopupOverlay(mMapView, popListener);
			popLinearLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.pop_bus_detail, null);

		}
	}

	public class MyOverlay extends ItemizedOverlay {
		/**
		 * 用mMapView 构造ItemizedOverlay
		 * 
		 * @param mapView
		 */
		public MyOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		public boolean onTap(int index) {

			// The index refers to busOverItems, which mirrors mOverlay after each update; every
			// bus marker shows the same popup layout.
			GeoPoint pt = busOverItems.get(index).getPoint();
			pop.showPopup(popLinearLayout, pt, 32);

			return true;
		}

		public boolean onTap(GeoPoint pt, MapView mapView) {
			// 在非泡泡处的点击响应
			if (pop != null) {

				pop.hidePop();
				mapView.removeView(popLinearLayout);
			}
			return false;
		}

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The fix is posted even when it is null, and case 4 ignores null; a null fix then
			// returns before any live-bus query.
			Message msg = new Message();
			msg.what = 4;
			msg.obj = location;
			handler.sendMessage(msg);
			if (location == null) {
				return;
			}
			// The current time in seconds is sent with the query and also passed to the parser.
			final String time = PubFun.getCurrentTimeSecond() + "";
			NetApi.queryBusLive(LineLocusByMapActivity.this,
					busLine.getLineId(), location.getLongitude(), location
							.getLatitude(), time, new NetResponseListener(
							LineLocusByMapActivity.this, true) {

						@Override
						public void onSuccess(NetResponseResult response) {
							List<BusLive> list1 = ParseJSON.paserLive(response,
									time);
							// An empty or missing list, or no overlay, or a finishing activity
							// sends nothing, so the previous bus markers stay.
							if (list1 == null || list1.size() == 0
									|| mOverlay == null || isFinishing()) {
								return;
							}
							Message msg = new Message();
							msg.what = 3;
							msg.obj = list1;
							handler.sendMessage(msg);
						}

					});

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// Stopping location here also stops the periodic live-bus queries until onResume starts
		// the client again.
		mLocationClient.stop();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mLocationClient.start();
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves and restores its own state along with the activity's.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
