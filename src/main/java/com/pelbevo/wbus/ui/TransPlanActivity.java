/*
 * Shows the route plans from a search result held in the static res field, with one swipeable page
 * and one indicator dot per plan, and draws the selected plan on a map. onCreate starts the shared
 * map manager and builds the pages in initView. initTransDetailData then loads the chosen plan
 * into the map overlays and the step adapter, and every page swipe repeats that load through
 * OnViewChange and setCurrentPoint. A detail button on each page slides the step list in or out,
 * and a touch on the map hides it. A location client feeds position fixes into a location overlay
 * that is kept on the map across plan changes.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.core.widget.WelcomeScrollLayout;
import com.pelbevo.wbus.adapter.TransDetailAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.listener.OnViewChangeListener;
import com.calmefen.hdbus.R;

import java.text.DecimalFormat;

/**
 * 换乘详情
 */
public class TransPlanActivity extends BaseActivity implements OnViewChangeListener,
		View.OnClickListener {
	/**
	 * The caller sets this before starting the activity. Every branch here tests whether it holds
	 * a transit, driving or walking result, so any other value leaves count at 0 and no pages are
	 * built.
	 */
	public static Object res;
	// 换乘结果数目
	private int count;
	// 当前布局
	private int currentItem = -1;
	// 终点站点名称
	private String destStopName;
	/**
	 * Re-added to the map on every plan change, so the user's position stays visible whichever
	 * plan is shown.
	 */
	private MyLocationOverlay mLocationOverlay = null;
	private LocationClient mLocationClient = null;
	private LocationData locData = null;

	/**
	 * One page, one dot and one detail button per plan, each indexed by plan number from 0 to
	 * count-1.
	 */
	private LinearLayout[] linearlayouts;
	private ListView detailListView;
	/**
	 * The dot of the page being shown is disabled and all others are enabled.
	 */
	private ImageView[] imgs;
	private TextView[] buttons;
	private ImageView currentLocationIamge;
	private WelcomeScrollLayout scrollLayout;
	// 圆点布局
	private LinearLayout pointImageLayout;

	private MapView mapView;
	private MapController mMapController;

	/**
	 * Holds only the button of the page built last; the buttons array keeps all of them.
	 */
	private TextView button;
	private TransDetailAdapter transDetailAdapter;

	/**
	 * Used to delay showing the location button until the list's 500 ms slide has finished.
	 */
	Handler hander = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomApplication app = (CustomApplication) this.getApplication();
		// The map manager lives on the application, so it is created once and reused, and it is
		// started before the layout holding the map view is inflated.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
		}
		app.mBMapManager.start();
		setContentView(R.layout.activity_trans_detail, true);
		setTitle("换乘方案", R.drawable.trans_share_selector);

		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setTraffic(false);
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the map slides an open step list away, resets every button label to
				// the closed text and shows the location button after 500 ms, the length of the
				// slide.
				if (detailListView.getVisibility() == View.VISIBLE) {
					detailListView
							.setAnimation(getOptListViewInAnimation());
					detailListView.setVisibility(View.GONE);
					hander.postDelayed(new Runnable() {
						@Override
						public void run() {
							currentLocationIamge.setVisibility(View.VISIBLE);
						}
					}, 500);
					for (int i = 0; i < count; i++) {
						buttons[i].setText("详情");
					}
				}
				// Returning false leaves the touch unconsumed, so the map still pans and zooms.
				return false;
			}
		});

		mMapController = mapView.getController();
		// Starting view only; drawing a plan recentres the map on the first item of that plan's
		// overlay.
		mMapController.setCenter(new GeoPoint(36616566, 114500174));
		mMapController.setZoom(14);

		Intent intent = getIntent();

		// An empty extra is replaced by the my-location label, while a missing extra leaves the
		// name null.
		destStopName = "".equals(intent.getStringExtra("destStopName")) ? "我的位置"
				: intent.getStringExtra("destStopName");
		// 当前布局位置
		currentItem = intent.getIntExtra("position", -1);
		// initView must run first because it creates the adapter and list view that
		// initTransDetailData fills.
		initView();
		// The overlay must exist before initTransDetailData, which adds it to the map. Overriding
		// dispatchTap to return true treats a tap on it as handled.
		mLocationOverlay = new MyLocationOverlay(mapView) {
			protected boolean dispatchTap() {
				return true;
			}
		};
		initTransDetailData(currentItem);

		mLocationClient = new LocationClient(this);
		locData = new LocationData();
		// 注册监听函数
		mLocationClient.registerLocationListener(new MyLocationListener());

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setOpenGps(true); // 打开gps
		option.setNeedDeviceDirect(true);
		// Requests a fix every 1000 ms, and each fix arrives in MyLocationListener.
		option.setScanSpan(1000); // 多久之后刷新一次
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setServiceName("示例出行");
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		option.setIsNeedAddress(true); // 需要返回地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// 发起定位请求
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}

	/**
	 * Reads the plan count from whichever result type res holds. For each plan it adds a dot
	 * tagged with its index and a summary page built by the layout method for that type. The
	 * starting plan's dot is disabled and the scroll layout jumps to that page. With no start
	 * position, or with no plans, a toast asks the user to search again.
	 */
	private void initView() {
		currentLocationIamge = (ImageView) findViewById(R.id.curent_location);
		currentLocationIamge.setVisibility(View.GONE);
		currentLocationIamge.setOnClickListener(this);
		transDetailAdapter = new TransDetailAdapter(this);
		detailListView = (ListView) findViewById(R.id.trans_listview);
		detailListView.setAdapter(transDetailAdapter);

		scrollLayout = (WelcomeScrollLayout) findViewById(R.id.trans_detail_scrolllayout);

		pointImageLayout = (LinearLayout) findViewById(R.id.trans_detail_point);

		if (res instanceof MKTransitRouteResult)
			count = ((MKTransitRouteResult) res).getNumPlan();
		else if (res instanceof MKDrivingRouteResult)
			count = ((MKDrivingRouteResult) res).getNumPlan();
		else if (res instanceof MKWalkingRouteResult)
			count = ((MKWalkingRouteResult) res).getNumPlan();

		imgs = new ImageView[count];
		linearlayouts = new LinearLayout[count];
		buttons = new TextView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = createPointImage();
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
			pointImageLayout.addView(imgs[i]);

			if (res instanceof MKTransitRouteResult)
				linearlayouts[i] = createDetailLayout(
						((MKTransitRouteResult) res).getPlan(i), i);
			else if (res instanceof MKDrivingRouteResult)
				linearlayouts[i] = createRouteDetailLayout(
						((MKDrivingRouteResult) res).getPlan(i), i);
			else if (res instanceof MKWalkingRouteResult)
				linearlayouts[i] = createRouteDetailLayout(
						((MKWalkingRouteResult) res).getPlan(i), i);

			scrollLayout.addView(linearlayouts[i]);
		}
		// Both checks are needed, because a position of -1 or an empty imgs array would index
		// outside the array.
		if (currentItem > -1 && imgs.length > 0) {
			imgs[currentItem].setEnabled(false);
			scrollLayout.setCurrentIndex(currentItem);
		} else {
			Toast.makeText(this, "换乘数据不存在，请返回重新查询！", Toast.LENGTH_LONG)
					.show();
		}
		scrollLayout.SetOnViewChangeListener(this);
	}

	/**
	 * Builds the summary page for a driving or walking plan and stores its button at the plan's
	 * index. Time is divided by 60 with integer division, so 725 gives 12. Driving shows
	 * kilometres with two decimals (1500 gives 1.50), while walking shows the raw distance
	 * followed by the metres unit.
	 */
	public LinearLayout createRouteDetailLayout(MKRoutePlan plan, int position) {
		LinearLayout detailLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.trans_detail_layout, null);
		TextView desc = (TextView) detailLayout
				.findViewById(R.id.trans_description);
		TextView detail = (TextView) detailLayout
				.findViewById(R.id.trans_detail);
		button = (TextView) detailLayout.findViewById(R.id.trans_detail_button);
		buttons[position] = button;
		button.setOnClickListener(this);
		DecimalFormat decimalFormat = new DecimalFormat("0.00");

		if (res instanceof MKDrivingRouteResult) {
			desc.setText("驾车");
			detail.setText(plan.getTime() / 60
					+ "分钟   |   "
					+ "共"
					+ decimalFormat.format(plan.getDistance() / 1000D)
					+ "公里");
		} else if (res instanceof MKWalkingRouteResult) {
			desc.setText("步行");
			detail.setText(plan.getTime() / 60 + "分钟   |   " + "共"
					+ plan.getDistance() + "米");
		}

		return detailLayout;
	}

	/**
	 * Builds the summary page for a transit plan: the line titles form a one-line header, followed
	 * by time, distance, transfers and walking. Transfers are the line count minus one, so three
	 * lines read as two transfers and a single line reads as direct. The walking figure is the sum
	 * of every route's distance in the plan.
	 */
	public LinearLayout createDetailLayout(MKTransitRoutePlan plan, int position) {
		LinearLayout detailLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.trans_detail_layout, null);
		TextView desc = (TextView) detailLayout
				.findViewById(R.id.trans_description);
		TextView detail = (TextView) detailLayout
				.findViewById(R.id.trans_detail);
		button = (TextView) detailLayout.findViewById(R.id.trans_detail_button);
		buttons[position] = button;
		button.setOnClickListener(this);
		// The pattern has no integer digit, so 1500 metres shows as 1.50 and 850 metres as .85.
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		int distance = 0;
		for (int i = 0; i < plan.getNumRoute(); i++) {
			distance += plan.getRoute(i).getDistance();
		}
		desc.setText(getTransdesc(plan));
		desc.setSingleLine(true);
		// By operator precedence the ternary's else branch takes the whole transfer text, so each
		// branch yields one complete label.
		detail.setText(plan.getTime()
				/ 60
				+ "分钟   |   "
				+ "共"
				+ decimalFormat.format(plan.getDistance() / 1000D)
				+ "公里   |   "
				+ (plan.getNumLines() == 1 ? "直达" : "换乘"
						+ (plan.getNumLines() - 1) + "次 ") + "  |   " + "步行"
				+ distance + "米");

		return detailLayout;
	}

	public String getTransDetail(MKTransitRoutePlan plan) {
		String lineInfo = "";
		MKLine mkLine = plan.getLine(0);
		MKPoiInfo mkOnPoiInfo = mkLine.getGetOnStop();
		MKPoiInfo mkOffPoiInfo = mkLine.getGetOffStop();
		lineInfo += "从" + mkOnPoiInfo.name + "乘坐" + mkLine.getTitle() + "，"
				+ "在" + mkOffPoiInfo.name + "下车,";
		if (plan.getNumLines() > 0) {
			for (int i = 1; i < plan.getNumLines(); i++) {
				mkLine = plan.getLine(i);
				mkOnPoiInfo = mkLine.getGetOnStop();
				mkOffPoiInfo = mkLine.getGetOffStop();
				lineInfo += "\n" + "在" + mkOnPoiInfo.name + "换乘 "
						+ mkLine.getTitle() + "，" + "在" + mkOffPoiInfo.name
						+ "下车.";
			}
		}
		return lineInfo;
	}

	/**
	 * Joins the line titles in order with arrows, so lines X and Y give X->Y and a plan with no
	 * lines gives an empty string.
	 */
	public String getTransdesc(MKTransitRoutePlan plan) {
		String discrible = "";
		int lineCount = plan.getNumLines();
		for (int li = 0; li < lineCount; li++) {
			MKLine line = plan.getLine(li);
			if (li != 0) {
				discrible += ("->" + line.getTitle());
			} else {
				discrible += line.getTitle();
			}
		}
		return discrible;
	}

	/**
	 * Creates one padded, clickable indicator dot; setEnabled on it later marks the current page.
	 */
	public ImageView createPointImage() {
		ImageView imageView = new ImageView(this);
		imageView.setPadding(5, 5, 5, 5);
		imageView.setImageResource(R.drawable.page_indicator_bg);
		imageView.setClickable(true);
		return imageView;
	}

	/**
	 * 设置点
	 * 
	 * @param position
	 */
	private void setCurrentPoint(int position) {
		// Positions outside 0..count-1, or equal to the current one, are ignored, so a swipe back
		// to the same page does not reload the map.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		// Moves the disabled mark from the old dot to the new one. The index is recorded before
		// the reload, so later detail clicks use the new plan.
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
		initTransDetailData(currentItem);
	}

	/**
	 * 初始化换乘信息
	 * 
	 * @param currentItem
	 */
	private void initTransDetailData(int currentItem) {
		// Clearing removes the previous plan's route, and the location overlay is added back first
		// so it survives every change.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(mLocationOverlay);
		mLocationOverlay.enableCompass();
		// Transit draws the whole plan and also gives the adapter the destination name. Walking
		// and driving draw only route 0 of the plan. Each case centres the map on the overlay's
		// first item.
		if (res instanceof MKTransitRouteResult) {
			TransitOverlay transitOverlay = new TransitOverlay(this, mapView);
			transitOverlay.setData(((MKTransitRouteResult) res)
					.getPlan(currentItem));
			mapView.getOverlays().add(transitOverlay);
			transDetailAdapter.setData(((MKTransitRouteResult) res)
					.getPlan(currentItem), destStopName);
			transDetailAdapter.notifyDataSetChanged();
			mMapController.setCenter(transitOverlay.getItem(0).getPoint());
		} else if (res instanceof MKWalkingRouteResult) {
			RouteOverlay routeOverlay = new RouteOverlay(this, mapView);
			routeOverlay.setData(((MKWalkingRouteResult) res).getPlan(
					currentItem).getRoute(0));
			mapView.getOverlays().add(routeOverlay);
			transDetailAdapter.setData(((MKWalkingRouteResult) res)
					.getPlan(currentItem));
			transDetailAdapter.notifyDataSetChanged();
			mMapController.setCenter(routeOverlay.getItem(0).getPoint());
		} else if (res instanceof MKDrivingRouteResult) {
			RouteOverlay routeOverlay = new RouteOverlay(this, mapView);
			routeOverlay.setData(((MKDrivingRouteResult) res).getPlan(
					currentItem).getRoute(0));
			mapView.getOverlays().add(routeOverlay);
			transDetailAdapter.setData(((MKDrivingRouteResult) res)
					.getPlan(currentItem));
			transDetailAdapter.notifyDataSetChanged();
			mMapController.setCenter(routeOverlay.getItem(0).getPoint());
		}
		mapView.refresh();
	}

	/**
	 * Called by the scroll layout when a page becomes current; the page index is used directly as
	 * the plan index.
	 */
	@Override
	public void OnViewChange(int view) {
		setCurrentPoint(view);
	}

	/**
	 * Resume, save, restore and destroy are each forwarded to the map view so it follows the
	 * activity's lifecycle.
	 */
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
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

	/**
	 * The location client is stopped before the map is destroyed, so no further fixes are
	 * requested.
	 */
	@Override
	protected void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			// 退出时销毁定位
			mLocationClient.stop();
		}
		mapView.destroy();
		super.onDestroy();
	}

	/**
	 * Copies each fix into the shared locData and redraws the location overlay with it.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The radius is set to 100 before it is read, so the accuracy shown is always 100
				// whatever the fix reported.
				location.setRadius(100);
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				// Drawing is skipped before the map and overlay exist or once the activity is
				// finishing, but the data is still copied.
				if (mapView == null || mLocationOverlay == null
						|| isFinishing())
					return;
				mLocationOverlay.setData(locData);
				mapView.refresh();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Slides the list up from one list height below into place; it is used when the list is shown.
	 * The height is read on each call.
	 */
	protected Animation getOptListViewOutAnimation() {
		TranslateAnimation outAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, detailListView.getHeight(),
				Animation.ABSOLUTE, 0);

		outAnimation.setDuration(500); // 500ms
		return outAnimation;
	}

	/**
	 * Slides the list down by its own height; it is used when the list is hidden.
	 */
	protected Animation getOptListViewInAnimation() {
		TranslateAnimation outAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				detailListView.getHeight());

		outAnimation.setDuration(500); // 500ms
		return outAnimation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.curent_location:
			// The recentre is skipped until a first fix has been set on the overlay.
			if (mLocationOverlay.getMyLocation() != null) {
				// Degrees are scaled to integer microdegrees, so a latitude of 36.5 becomes
				// 36500000.
				GeoPoint pt = new GeoPoint(
						(int) (mLocationOverlay.getMyLocation().latitude * 1e6),
						(int) (mLocationOverlay.getMyLocation().longitude * 1e6));
				mMapController.animateTo(pt);
				mapView.refresh();
			}
			break;
		case R.id.trans_detail_button:
			
			// Reloads the plan of the page in view before toggling, so the list matches the
			// current page even after swipes.
			if (res instanceof MKTransitRouteResult)
				transDetailAdapter.setData(
						((MKTransitRouteResult) res).getPlan(currentItem),
						destStopName);
			else if (res instanceof MKDrivingRouteResult)
				transDetailAdapter
						.setData(((MKDrivingRouteResult) res)
								.getPlan(currentItem));
			else if (res instanceof MKWalkingRouteResult)
				transDetailAdapter
						.setData(((MKWalkingRouteResult) res)
								.getPlan(currentItem));

			transDetailAdapter.notifyDataSetChanged();
			// When the list is open, it is hidden in onAnimationEnd along with showing the
			// location button. When it is closed, it is made visible at once and the location
			// button is hidden. Every button is relabelled so all pages show the same state.
			if (detailListView.getVisibility() == View.VISIBLE) {
				Animation aniIn = getOptListViewInAnimation();
				aniIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						detailListView.setVisibility(View.GONE);
						currentLocationIamge.setVisibility(View.VISIBLE);
					}
				});
				detailListView.setAnimation(aniIn);
				for (int i = 0; i < count; i++) {
					buttons[i].setText("详情");
				}
			} else {
				detailListView.setVisibility(View.VISIBLE);
				detailListView
						.setAnimation(getOptListViewOutAnimation());
				currentLocationIamge.setVisibility(View.GONE);
				for (int i = 0; i < count; i++) {
					buttons[i].setText("关闭");
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void handleTitleBarRightButtonEvent() {
		// Sharing applies only to transit results; the text is the current plan's route
		// description plus a fixed suffix, offered through a chooser.
		if (res instanceof MKTransitRouteResult) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					getTransDetail(((MKTransitRouteResult) res)
							.getPlan(currentItem)) + "--来自示例出行http://download.example/wxDownLoad.do");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "分享到"));
		}
		// The base handler runs for every result type, after the optional share.
		super.handleTitleBarRightButtonEvent();
	}
}
