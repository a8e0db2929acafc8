/*
 * Shows one bus line as a horizontally scrolling grid of stops with live bus positions, and lets
 * the user pick a stop, collect it, toggle an arrival reminder, switch to the reverse direction or
 * open the map. onCreate reads the line, stops and live data from intent extras, and initView then
 * calls initGridView, which lays out the grid, resolves the current stop (from the passed stop
 * name, else from the first Baidu location fix) and starts a countdown timer whose onFinish calls
 * queryBusLive. The adapter is given mHandler, and messages sent through it end up in
 * handleMessage on this activity. The shared fields currentBusStop, busLine and busStopList,
 * together with the flags isFirstLocation, isBackDirection, isUserSelectedStop and
 * isClickedRefresh, decide which path a location fix, stop click or timer finish takes.
 */
package com.pelbevo.wbus.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.GetRingStore;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.CustomDialog;
import com.pelbevo.core.widget.CustomeNotification;
import com.pelbevo.core.widget.HeadAdView;
import com.pelbevo.core.widget.LoadingDialog;
import com.pelbevo.core.widget.NoticeDialog;
import com.pelbevo.core.widget.XHorizontalScrollView;
import com.pelbevo.wbus.adapter.BusLineDetailAdapter;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusEntity;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.BusLive;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.service.ArrivalService;
import com.pelbevo.wbus.service.LoadService;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 公交详情
 *
 */
public class BusLineDetailActivity extends BaseActivity implements
		View.OnClickListener, CommonHandler.MessageHandler {

	/**
	 * Stop count passed to BusUtil.transformStop; it is re-read from busStopList before every use
	 * because the list is replaced after a reverse-direction query.
	 */
	private int busStopSize;
	/**
	 * Pixel width of one grid column from the dimension resource, also used to compute the scroll
	 * offset of the current stop.
	 */
	private int colWidth;
	private int displayWidth;
	private LocationClient mLocationClient = null;
	protected ImageView directionImage;
	protected LinearLayout directionLayout;
	/**
	 * While true, the next location fix picks the nearest stop as current; cleared once a stop is
	 * chosen either way.
	 */
	private boolean isFirstLocation = true;
	/**
	 * Set by queryBusBack and by scrollToCurrentStop when no stop is current, so the next location
	 * fix re-selects the nearest stop on the new stop list.
	 */
	private boolean isBackDirection = false;
	private ImageView refreshImage;
	/**
	 * Set by the refresh button and by stop clicks; the next timer onFinish then queries live data
	 * even in manual mode, and clears it.
	 */
	private boolean isClickedRefresh = false;
	/**
	 * Once the user taps a stop, location fixes only move the displayed position marker and never
	 * replace currentBusStop; reset when the direction is reversed.
	 */
	private boolean isUserSelectedStop = false;
	protected LinearLayout refreshLayout;
	protected ImageView collectedImage;
	protected LinearLayout collectedLayout;
	protected ImageView clockImage;
	protected LinearLayout clockLayout;
	protected ImageView mapImage;
	protected LinearLayout mapLayout;
	protected XHorizontalScrollView horizontalScroll;
	protected GridView gridView;

	private RelativeLayout adTitleBar_layout;
	private TextView adTitleText;
	private Button adInformationBtn;
	private RelativeLayout detailTitleBar_layout;
	private TextView detailTitleText;
	private Button detailInformationBtn;
	private RelativeLayout detailBack;
	private RelativeLayout adTitleBack_layout;
	private TextView startStopText;
	private TextView startTimeText;
	private TextView lastTimeText;
	private TextView endStopText;
	private HeadAdView headAdView;
	/**
	 * Every message sent through this handler carries a BusStop in obj and is processed in
	 * handleMessage.
	 */
	protected BusDetailHandler mHandler = new BusDetailHandler(this);
	protected BusLineDetailAdapter adapter;
	private BusLineCollected collected;
	private String phone;
	private final static String TAG = "BusLineDetailActivity";
	private BusLine busLine;// 当前线路
	private List<BusStop> busStopList = new ArrayList<BusStop>();
	private List<BusLive> busLiveList = new ArrayList<BusLive>();
	private BusStop currentBusStop;// 当前预设站，默认为定位附近的站点
	private SettingPreference perfer;
	private AnimationDrawable refreshAnim;
	private LoadingDialog loadingDialog;
	/**
	 * Counts seconds between live refreshes; its onFinish is also called directly to trigger an
	 * immediate refresh.
	 */
	private MyCountDownTimer timer = null;
	private RelativeLayout addView_all;
	private RelativeLayout adTitleBarIn;
	/**
	 * True when the auto-refresh setting is 0, meaning live data is fetched only after a user
	 * action.
	 */
	private boolean isManualRefresh;
	/**
	 * Records that onPause stopped the location client, so onResume knows to start it again.
	 */
	private boolean isLocationStopped = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before initView, because initGridView may call mLocationClient.start().
		this.initDBLocation(this);
		loadingDialog = new LoadingDialog(this);//加载进度条
		perfer = new SettingPreference(databaseHelper);//获取城市code
		phone = perfer.getUser().getPhone();
		this.setContentView(R.layout.activity_bus_line_detail, false,false);
		adType = "2";//设置广告类型
		// Refresh interval in seconds from the settings; 0 selects manual refresh.
		int autoTime = preference.getAutoSetting();
		// A zero-length countdown would finish at once, so manual mode still runs a 15-second
		// timer: setting 0 gives a 15 s manual timer, setting 30 a 30 s automatic one.
		isManualRefresh = autoTime == 0 ?  true : false;
		if (isManualRefresh) {
			autoTime = autoTime + 15;
		}
		timer = new MyCountDownTimer(autoTime);
		
		//得到传递过来的数据 
		Intent intent = getIntent();
		// Callers must supply the busLiveList, busStopList and line extras; size() and getLineId()
		// are called on them without checks.
		this.busLiveList = intent.getParcelableArrayListExtra("busLiveList");
		this.busStopList = intent.getParcelableArrayListExtra("busStopList");
		this.busStopSize = busStopList.size();
		String currentStopName = "";
		this.busLine = intent.getParcelableExtra("line");
		currentStopName = intent.getStringExtra("stopName");
		// Takes the first stop whose name equals the passed stopName; with no match or no extra,
		// currentBusStop stays null and initGridView falls back to location.
		for (int i = 0; i < busStopList.size(); i++) {
			BusStop busStop = busStopList.get(i);
			if (busStop.getStopName().equals(currentStopName)) {
				currentBusStop = busStop;
				break;
			}
		}
		initView();//初始化各种控件
		// Records this line in the city's query history with a query count of 0.
		BusEntity busEntity = new BusEntity();
		busEntity.setCityCode(CustomApplication.cityCode);
		busEntity.setId(busLine.getLineId());
		busEntity.setEndName(busLine.getEndStopName());
		busEntity.setQueryTimes(0);
		busEntity.setType(true);
		busEntity.setName(busLine.getLineName());
		busEntity.setStartName(busLine.getStartStopName());
		BusDbHelper.addBusHistory(databaseHelper, CustomApplication.cityCode,busEntity);	
	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		refreshImage = (ImageView) this.findViewById(R.id.line_detail_refresh);
		refreshImage.setBackgroundResource(R.drawable.refresh_loading);
		// The refresh icon's background is an AnimationDrawable that the refresh paths run for one
		// second.
		refreshAnim = (AnimationDrawable) refreshImage.getBackground();
		colWidth = (int) getResources().getDimension(
				R.dimen.bus_line_detail_grid_w);
		displayWidth = DeviceParams.screenWidth(this);
		startStopText = (TextView) this.findViewById(R.id.start_stop);
		endStopText = (TextView) this.findViewById(R.id.end_stop);
		headAdView = (HeadAdView) this.findViewById(R.id.ad_view);
		adTitleBar_layout=(RelativeLayout) findViewById(R.id.ad_titleBar);
		adTitleBack_layout = (RelativeLayout) findViewById(R.id.ad_title_back);
		adInformationBtn = (Button) findViewById(R.id.ad_information);
		adTitleText = (TextView) findViewById(R.id.ad_title_Text);
		detailTitleBar_layout=(RelativeLayout) findViewById(R.id.detail_titleBar);
		detailTitleBar_layout.setOnClickListener(new View.OnClickListener() {	//disable click
			@Override
			public void onClick(View v) {}
		});
		// Only on builds Constant.isKitkatVersion accepts: the ad area grows by the status bar
		// height and both title bars get that height as top margin.
		if(Constant.isKitkatVersion()) {
			addView_all = (RelativeLayout) findViewById(R.id.adView_all);
			adTitleBarIn = (RelativeLayout) findViewById(R.id.ad_titleBar_in);
			setAdHeight(addView_all);
			setTopPadding(adTitleBarIn);
			setTopPadding(detailTitleBar_layout);
		}
		
		detailBack = (RelativeLayout)findViewById(R.id.detail_Back);
		detailInformationBtn = (Button)findViewById(R.id.detail_information);
		detailTitleText = (TextView) this.findViewById(R.id.detail_title_Text);
		
		startTimeText = (TextView) this.findViewById(R.id.first_text);
		lastTimeText = (TextView) this.findViewById(R.id.last_text);
		horizontalScroll = (XHorizontalScrollView) this
				.findViewById(R.id.horizontal_view);
		gridView = (GridView) this.findViewById(R.id.line_detail_gridview);

		directionImage = (ImageView) this
				.findViewById(R.id.line_detail_direction);
		directionLayout = (LinearLayout) this
				.findViewById(R.id.line_detail_direction_layout);
		directionLayout.setOnClickListener(this);

		refreshLayout = (LinearLayout) this
				.findViewById(R.id.line_detail_refresh_layout);
		refreshLayout.setOnClickListener(this);

		mapImage = (ImageView) this.findViewById(R.id.line_detail_location);
		mapLayout = (LinearLayout) this
				.findViewById(R.id.line_detail_location_layout);
		mapLayout.setOnClickListener(this);

		collectedImage = (ImageView) this
				.findViewById(R.id.line_detail_collected);
		collectedLayout = (LinearLayout) this
				.findViewById(R.id.line_detail_collected_layout);
		collectedLayout.setOnClickListener(this);

		clockLayout = (LinearLayout) this
				.findViewById(R.id.line_detail_clock_layout);
		clockLayout.setOnClickListener(this);
		clockImage = (ImageView) this.findViewById(R.id.line_detail_clock);

		// The adapter receives mHandler, so messages it sends are delivered to handleMessage.
		adapter = new BusLineDetailAdapter(this, this.mHandler);
		gridView.setAdapter(adapter);
		
		this.startStopText.setText(busLine.getStartStopName());
		this.endStopText.setText(busLine.getEndStopName());
		this.startTimeText.setText(busLine.getFirstTime());
		this.lastTimeText.setText(busLine.getLastTime());
		adTitleBack_layout.setOnClickListener(new View.OnClickListener() {  //广告title返回
			@Override
			public void onClick(View arg0) {
				BusLineDetailActivity.this.finish();
			}
		});
		detailBack.setOnClickListener(new View.OnClickListener() {		//详情folder返回
			@Override
			public void onClick(View arg0) {
				BusLineDetailActivity.this.finish();
			}
		});
		// The ad title bar and the detail title bar swap so exactly one of them is visible.
		adInformationBtn.setOnClickListener(new View.OnClickListener() {		//广告切换详情
			@Override
			public void onClick(View arg0) {
				detailTitleBar_layout.setVisibility(View.VISIBLE);
				adTitleBar_layout.setVisibility(View.GONE);
			}
		});
		detailInformationBtn.setOnClickListener(new View.OnClickListener() {		//详情folder的i点击变成广告
			@Override
			public void onClick(View arg0) {
				detailTitleBar_layout.setVisibility(View.GONE);
				adTitleBar_layout.setVisibility(View.VISIBLE);
			}
		});
		this.adTitleText.setText(busLine.getLineName());
		this.detailTitleText.setText(busLine.getLineName());
		// Runs last because it needs the grid, the adapter and busLine set above, and it starts
		// the timer.
		initGridView();
	}
    /**
     * Replaces v's layout params with RelativeLayout params (full width, wrap height, top margin
     * equal to the status bar height), so v must sit in a RelativeLayout and any earlier params
     * are lost.
     */
    private void setTopPadding(View v){
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lp.topMargin = Tools.getStatusBarHeight(this);
    	v.setLayoutParams(lp);
    }
    
    /**
     * Height is the header ad dimension plus the status bar height, e.g. 150 px + 60 px = 210 px;
     * uses LinearLayout params, so v must sit in a LinearLayout.
     */
    private void setAdHeight(View v) {
    	int height = getResources().getDimensionPixelSize(R.dimen.header_ad_height);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.getStatusBarHeight(this)+height);
    	v.setLayoutParams(lp);
    }

	/**
	 * 更新底部视图 eg：收藏、取消收藏、闹钟
	 */
	private void updateBottomView() {
		// Syncs the collect and clock icons with the database for the current stop; does nothing
		// without a stop or line, and any exception leaves the icons unchanged.
		try {
			if (currentBusStop != null && busLine != null) {
				String cityCode = perfer.getCityCode();
				// The collection and reminder records are keyed by line id, stop name, city code
				// and phone, with "0" standing for no phone. phone is set in onCreate and
				// refreshed in onResume.
				boolean isCollected = BusDbHelper.isExistCollect(databaseHelper,busLine.getLineId(),currentBusStop.getStopName(),cityCode,phone.equals("")?"0":phone);
				if (isCollected) {
					collectedImage.setImageResource(R.drawable.line_detail_collected_press);
				} else {
					collectedImage.setImageResource(R.drawable.line_detail_collected);
				}
				boolean isOpen = BusDbHelper.isExistRemind(databaseHelper,busLine.getLineId(),currentBusStop.getStopName(),cityCode,phone.equals("")?"0":phone);
				if (isOpen) {
					clockImage.setImageResource(R.drawable.clock_open);
				} else {
					clockImage.setImageResource(R.drawable.clock_close);
				}
			}
		} catch (Exception e) {
		}

	}
	// 初始化gridview
	private void initGridView() {
		// When all stops fit on screen, the grid is widened and columns are stretched so that n
		// minus a half column fills the screen. Example: screen 1080, colWidth 200, 4 stops gives
		// 800 < 1180, so width 1180 and column width 2160/7 = 308, and 3.5 × 308 ≈ 1080. With 8
		// stops, 1600 ≥ 1180 keeps the dimension width.
		int groupColNum = busStopList.size();
		int width = groupColNum * colWidth;

		if (groupColNum > 0 && width < (displayWidth + colWidth / 2)) {
			width = (displayWidth + colWidth / 2);
			int tempColWidth = displayWidth * 2 / (groupColNum * 2 - 1);
			gridView.setColumnWidth(tempColWidth);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setNumColumns(groupColNum);

		adapter.refreshBusStop(busStopList);
		adapter.refreshBusLive(busLiveList);

		// setCurrentStopName reports whether the name exists in the adapter's stop list; after a
		// reverse-direction query the old stop name may be absent, so the current stop and order
		// list are cleared.
		if (this.currentBusStop != null) {
			boolean isHasCurStop = adapter
					.setCurrentStopName(currentBusStop.getStopName());
			if (!isHasCurStop) {
				currentBusStop = null;
				adapter.orderList.clear();
			} else {
				// Takes the adapter's own stop object so currentBusStop belongs to the freshly set
				// list.
				currentBusStop = adapter.getCurrentStop();
				busStopSize = busStopList.size();
				adapter.setOrderList(BusUtil.transformStop(busStopSize,currentBusStop.getOrder()));
				updateBottomView();
			}
			adapter.notifyDataSetChanged();
		}

		// A known stop makes location selection unnecessary, so both location flags are cleared
		// and the ad for this stop and line decides which title bar shows.
		if (this.currentBusStop != null) {
			isFirstLocation = false;
			isBackDirection = false;
			scrollToCurrentStop();
			boolean hasAd = headAdView.loadLineDetailAd(databaseHelper,currentBusStop.getStopName(), busLine.getLineName(),"BusLineDetailActivity");
			if(hasAd) {
				updateTitle("ad");
			}else {
				updateTitle("");
			}
		} else {
			// Without a stop, location starts and onReceiveLocation will pick the nearest stop
			// because isFirstLocation or isBackDirection is still set.
			mLocationClient.start();
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation(); // 请求定位
			}
		}
		// Every call starts the countdown; queryBusLiveAll restarts it right afterwards, which
		// also resets the tick counter.
		this.timer.start();
	}

	/**
	 * Fetches both live buses and the stop list for busLine, used after switching direction;
	 * coordinates are 0 when no stop is current.
	 */
	private void queryBusLiveAll() {
		double jingdu = 0, weidu = 0;
		if (currentBusStop != null) {
			jingdu = currentBusStop.getJingdu();
			weidu = currentBusStop.getWeidu();
		}
		// Current time in seconds, sent with the request and also passed to the live parser.
		final String time = PubFun.getCurrentTimeSecond() + "";
		NetApi.firstQueryBusLive(this, busLine.getLineId(), "1", jingdu, weidu,time,
				new NetResponseListener(this, true) {

					@Override
					public void onSuccess(NetResponseResult response) {
						// Returns early when the activity is finishing or the dialog is gone, so
						// no views are touched after close.
						if (BusLineDetailActivity.this == null
								|| BusLineDetailActivity.this.loadingDialog == null
								|| BusLineDetailActivity.this.isFinishing()) {
							return;
						}
						//关闭正在加载
						if(BusLineDetailActivity.this.loadingDialog != null && BusLineDetailActivity.this.loadingDialog.isShowing())
							BusLineDetailActivity.this.loadingDialog.dismiss();
						// Both lists are replaced by the parsed response, then initGridView
						// rebuilds the grid and resolves the current stop against the new stops.
						BusLineDetailActivity.this.busLiveList = ParseJSON
								.paserLive(response, time);
						databaseHelper = getDatabaseHelper();
							BusLineDetailActivity.this.busStopList = ParseJSON
									.paserStop(response,
											BusLineDetailActivity.this,
											databaseHelper,
											BusLineDetailActivity.this.busLine
													.getLineId());
							// This uses the first and last entries of the parsed stop list, so it
							// runs only when the response contains at least one stop.
							if (!BusLineDetailActivity.this.busStopList.isEmpty()) {
							BusLineDetailActivity.this.startStopText
									.setText(BusLineDetailActivity.this.busStopList
											.get(0).getStopName());
							BusLineDetailActivity.this.endStopText
									.setText(BusLineDetailActivity.this.busStopList
											.get(BusLineDetailActivity.this.busStopList
													.size() - 1)
											.getStopName());
							}
							BusLineDetailActivity.this.startTimeText
									.setText(BusLineDetailActivity.this.busLine
											.getFirstTime());
							BusLineDetailActivity.this.lastTimeText
									.setText(BusLineDetailActivity.this.busLine
											.getLastTime());
							BusLineDetailActivity.this.initGridView();
						BusLineDetailActivity.this.timer.restart();
					}

					@Override
					protected void onFailure(Throwable error, String content) {
						if (BusLineDetailActivity.this == null
								|| BusLineDetailActivity.this.loadingDialog == null
								|| BusLineDetailActivity.this.isFinishing()) {
							return;
						}
						BusLineDetailActivity.this.loadingDialog.dismiss();
						// For a network problem the timer is left stopped, so automatic refresh
						// waits until onResume calls onFinish or another path restarts it.
						if (!isNetworkProblem(error)) {
							BusLineDetailActivity.this.timer.restart();
						}
					}
				});
	}

	/**
	 * Refreshes only live bus positions; the stop list and grid layout stay unchanged.
	 */
	private void queryBusLive() {
		double jingdu = 0, weidu = 0;
		if (currentBusStop != null) {
			jingdu = currentBusStop.getJingdu();
			weidu = currentBusStop.getWeidu();
		}

		final String time = PubFun.getCurrentTimeSecond() + "";
		NetApi.queryBusLive(this, busLine.getLineId(), jingdu, weidu, time,
				new NetResponseListener(this, true) {

					@Override
					public void onSuccess(NetResponseResult response) {
						BusLineDetailActivity.this.adapter
								.refreshBusLive(ParseJSON.paserLive(response,
										time));// 更新公交实时信息
						BusLineDetailActivity.this.adapter.notifyDataSetChanged();
						// Restarting after each result makes the next countdown start from zero
						// ticks.
						BusLineDetailActivity.this.timer.restart();
					}

					@Override
					protected void onFailure(Throwable error, String content) {
						if (!isNetworkProblem(error)) {
							BusLineDetailActivity.this.timer.restart();
						}
					}
				});
	}

	/**
	 * 反向查找公交
	 */
	private void queryBusBack(int direction) {
		
		// Looks up the line with the same line number and the given direction in the local
		// database; no result is treated as a circular line with no reverse direction.
		databaseHelper = getDatabaseHelper();
		BusLine tmepBusLine = BusDbHelper.queryBusLine(databaseHelper,
				CustomApplication.cityCode, busLine.getLineNo(), direction);
		if (tmepBusLine != null) {
			loadingDialog.show();
			// The busLine field is replaced before the query, so the live request and the parsed
			// stops both use the reverse line. The timer is paused so an automatic refresh cannot
			// fetch the old line's data at the same time.
			busLine = tmepBusLine;
			timer.pause();
			isBackDirection = true;
			isUserSelectedStop = false;
			queryBusLiveAll();
		} else {
			NoticeDialog.show(this, "此线路是环形线路,没有反向");
		}
	}

	/**
	 * 初始化百度定位
	 */
	public void initDBLocation(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setScanSpan(13000);
		option.setCoorType("bd09ll");
		option.setServiceName("邯郸交通");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message sent through BusDetailHandler carries a BusStop in obj, so the cast holds
		// for all of them.
		BusStop busStop = (BusStop) msg.obj;
		switch (msg.what) {
		case BusLineDetailActivity.BusDetailHandler.UPDATE_INFO:
			// UPDATE_INFO refreshes the nearby text and then posts COLLECTED, so a stop change
			// ends in updateBottomView on a later message.
			adapter.getNeaybyText();
			mHandler.handStopCollect(busStop);
			break;
		case BusLineDetailActivity.BusDetailHandler.LOCATION_CURRENT:
			this.adapter.setDisplayCurrentStop(busStop);
			this.adapter.notifyDataSetChanged();
			break;
		case BusLineDetailActivity.BusDetailHandler.COLLECTED:

			updateBottomView();
			break;
		// Sent after the first location fix picks the nearest stop: marks it current in the grid
		// and scrolls to it.
		case BusLineDetailActivity.BusDetailHandler.LOCATION:
			mHandler.handBusNeayby(busStop);
			this.adapter.setCurrentStop(busStop);
			this.adapter.notifyDataSetChanged();
			scrollToCurrentStop();
			break;
		case BusLineDetailActivity.BusDetailHandler.STOP_CLICK:
			this.isUserSelectedStop = true;
			
			// The ad is reloaded only when a different stop is tapped, because ads are looked up
			// by stop name and line name.
			if(this.currentBusStop != null && !this.currentBusStop.getStopName().equals(busStop.getStopName()) && headAdView != null) {
				databaseHelper = getDatabaseHelper();
				boolean hasAd = headAdView.loadLineDetailAd(databaseHelper,busStop.getStopName(), busLine.getLineName(),"BusLineDetailActivity");
				if(hasAd) {
					updateTitle("ad");
				}else {
					updateTitle("");
				}
			}
			
			this.currentBusStop = busStop;
			updateBottomView();
			busStopSize = busStopList.size();
			adapter.setOrderList(BusUtil.transformStop(busStopSize,
					currentBusStop.getOrder()));
			mHandler.handBusNeayby(busStop);
			this.adapter.setCurrentStop(busStop);
			
			scrollToCurrentStop();
			this.adapter.notifyDataSetChanged();
			// Location restarts, and with isUserSelectedStop set, fixes now only move the
			// displayed position marker.
			mLocationClient.start();
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation(); // 请求定位
			}
			this.isClickedRefresh = true;
			// The loading dialog stays for Constant.REFRESH_TIME ms unless it is already showing.
			if(!loadingDialog.isShowing()) {
				loadingDialog.show();
				handler.postDelayed(new Runnable() {	//延时隐藏加载框
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				}, Constant.REFRESH_TIME);
			}
			// An immediate refresh happens only while the countdown runs and at least
			// Constant.USER_REFRESH ticks (about one per second) have passed since the last
			// restart; calling onFinish directly runs the refresh logic without waiting for the
			// countdown.
			if(this.timer.isStarting() && this.timer.getReleaseTime() >= Constant.USER_REFRESH) {
				this.timer.onFinish();
			}
			break;
		case BusLineDetailActivity.BusDetailHandler.STOP_LONG_CLICK:
			Intent intent = new Intent(this, BusStopDetailActivity.class);
			intent.putExtra("busStop", busStop);
			startActivity(intent);
			break;
		case BusLineDetailActivity.BusDetailHandler.COLLECTED_HINT:

			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.line_detail_location_layout:
			// The map screen receives the line and the adapter's current stop list.
			Intent intent = new Intent(this, LineLocusByMapActivity.class);
			intent.putExtra("busLine", busLine);
			intent.putParcelableArrayListExtra("stops", adapter.getStops());
			startActivity(intent);
			break;
		case R.id.line_detail_clock_layout:
			if (currentBusStop == null) {
				NoticeDialog.show(this, "请先选择站点", false);
				break;
			}
			handleRemind();
			break;
		case R.id.line_detail_refresh_layout:
			this.isClickedRefresh = true;
			// Uses the same throttle as a stop click; the one-second spin runs even when the query
			// is skipped.
			if(this.timer.isStarting() && this.timer.getReleaseTime() >= Constant.USER_REFRESH) {
				this.timer.onFinish();
			}
			refreshAnim.start();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshAnim.stop();
				}
			}, 1000);
			break;
		case R.id.line_detail_direction_layout:
			// Directions are 0 and 1, so 1 minus the current value toggles between them, e.g. 0
			// becomes 1.
			queryBusBack(1-busLine.getDirection());
			break;
		case R.id.line_detail_collected_layout:

			// Uses the adapter's current stop rather than currentBusStop.
			BusStop busStop = adapter.getCurrentStop();
			if (busStop != null) {
				if (databaseHelper == null) {
					databaseHelper = DatabaseHelper.getHelper(this);
				}
				int flag = BusDbHelper.troggleBusLineCollected(
						BusLineDetailActivity.this, databaseHelper,
						CustomApplication.cityCode, busLine, busStop,phone.equals("")?"0":phone);
				// The toasts show the result codes: 1 collected, 2 refused because a reminder is
				// on, 3 removed; any other value changes nothing.
				switch (flag) {
				case 1:
					collectedImage
							.setImageResource(R.drawable.line_detail_collected_press);
					Toast.makeText(BusLineDetailActivity.this, "已收藏",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(BusLineDetailActivity.this, "请先关闭提醒，再取消收藏",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					collectedImage
							.setImageResource(R.drawable.line_detail_collected);
					Toast.makeText(BusLineDetailActivity.this, "收藏取消",
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			} else {
				NoticeDialog.show(this, "亲，先选择站点");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 处理提醒，最多开启三个提醒
	 */
	public void handleRemind() {
		// ArrivalService.currentCounts is the number of running reminders, and at most three may
		// be open. The record is looked up by stop id, while updateBottomView looks it up by stop
		// name.
		databaseHelper = getDatabaseHelper();
		int count = ArrivalService.currentCounts;
		collected = BusDbHelper.querySingleCollect(databaseHelper, busLine
				.getLineId(), currentBusStop.getStopId(), perfer.getCityCode(),
				"".equals(phone) ? "0" : phone);
		if ((collected != null && collected.isOpenService())) {
			CustomDialog.DialogListenerImpl impl = new CustomDialog.DialogListenerImpl() {

				@Override
				public void confirm() {

					// Notice map keys are split on commas: part 0 is parsed as the notification id
					// to cancel, and parts 1 and 2 joined must equal lineId plus stopId; only the
					// first match is cancelled and removed.
					Iterator it = Constant.noticeMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, CustomeNotification> entry = (Map.Entry<String, CustomeNotification>) it
								.next();
						String id = entry.getKey().split(",")[1]
								+ entry.getKey().split(",")[2];
						if (id.equals(collected.getLineId()
								+ collected.getStopId())) {
							NotificationManager notificationManager = (NotificationManager) BusLineDetailActivity.this
									.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(Integer.valueOf(entry
									.getKey().split(",")[0]));
							Constant.removeNoticeMap(entry.getKey());
							break;
						}
					}
					// The record is saved with the reminder off and still sent to ArrivalService,
					// which receives the changed state.
					collected.setOpenService(false);
					collected.setOrder(currentBusStop.getOrder());
					BusDbHelper.updateCollect(databaseHelper, collected);
					Intent intent = new Intent(BusLineDetailActivity.this,
							ArrivalService.class);
					intent.putExtra("remind", collected);
					BusLineDetailActivity.this.startService(intent);
					clockImage.setImageResource(R.drawable.clock_close);
					Toast.makeText(BusLineDetailActivity.this, "候车提醒已关闭",
							Toast.LENGTH_SHORT).show();

				}
			};
			Dialog dialog = new CustomDialog(BusLineDetailActivity.this,
					R.style.MyDialog, "确定要取消提醒吗？", impl);
			dialog.show();

		} else if (collected != null && !collected.isOpenService()) {

			// The three-reminder limit applies only when opening a reminder, never when closing
			// one.
			if (count >= 3) {
				Toast.makeText(BusLineDetailActivity.this, "最多允许开启三个提醒！",
						Toast.LENGTH_SHORT).show();
			} else {
				collected.setOpenService(true);
				collected.setOrder(currentBusStop.getOrder());
				BusDbHelper.updateCollect(databaseHelper, collected);
				Intent intent = new Intent(this, ArrivalService.class);
				intent.putExtra("remind", collected);
				this.startService(intent);
				clockImage.setImageResource(R.drawable.clock_open);
				collectedImage
						.setImageResource(R.drawable.line_detail_collected_press);
				Toast.makeText(BusLineDetailActivity.this, "候车提醒开启",
						Toast.LENGTH_SHORT).show();
			}
		} else if (collected == null && count < 3) {
			// addCollect must run first because it creates and stores the collected record that
			// the intent carries.
			addCollect();
			// 启动提醒服务
			Intent intent = new Intent(BusLineDetailActivity.this,
					ArrivalService.class);
			intent.putExtra("remind", collected);
			startService(intent);

			clockImage.setImageResource(R.drawable.clock_open);
			collectedImage
					.setImageResource(R.drawable.line_detail_collected_press);
			Toast.makeText(BusLineDetailActivity.this, "候车提醒开启",
					Toast.LENGTH_SHORT).show();

		} else if (collected == null && count >= 3) {
			Toast.makeText(BusLineDetailActivity.this, "最多允许开启三个提醒！",
					Toast.LENGTH_SHORT).show();
		}

	}
    //收藏提醒
	public void addCollect() {
		// Requires currentBusStop to be set; the new record starts with its reminder on, query
		// count 1, no earlier-stop offset, no vibration, not uploaded and the default alarm
		// ringtone.
		String cityCode = perfer.getCityCode();
		collected = new BusLineCollected();
		collected.setBusLine(busLine);
		collected.setCityCode(cityCode);
		collected.setCurrentStopName(currentBusStop.getStopName());
		collected.setDirection(busLine.getDirection());
		collected.setIsDeleted(0);
		collected.setJingdu(currentBusStop.getJingdu());
		// Last query time is the current date and time joined by a space.
		collected.setLastQueryTime(PubFun.getCurrentDate() + " "
				+ PubFun.getCurrentTime());
		collected.setLineId(busLine.getLineId());
		collected.setOpenService(true);
		collected.setOrder(currentBusStop.getOrder());
		collected.setPhone("".equals(phone) ? "0" : phone);
		collected.setQueryTimes(1);
		collected.setEarilierStop(0);
		collected.setSoundName("默认提示音");
		collected.setSoundPath(GetRingStore
				.getDefaultRingtoneUri(this,RingtoneManager.TYPE_ALARM));
		collected.setStopId(currentBusStop.getStopId());
		collected.setUpload(0);
		collected.setVibrationCounts(0);
		collected.setWeidu(currentBusStop.getWeidu());
		BusDbHelper.addCollected(databaseHelper, collected);
	}

	/**
	 * Posted to the scroll view so it runs after the grid has been laid out.
	 */
	private void scrollToCurrentStop() {
		//runnable放进UI线程 等待初始化视图数据后 执行
		horizontalScroll.post(new Runnable() {

			@Override
			public void run() {
				try {
					int currentIndex = 0;
					if (adapter.getCurrentStop() != null) {
						// Scrolls so the current column's centre sits at the screen's right edge:
						// order 10, colWidth 200, screen 1080 gives 2000 + 100 − 1080 = 1020;
						// early stops give negative values.
						currentIndex = adapter.getCurrentStop().getOrder()
								* colWidth + colWidth / 2 - displayWidth;
					} else {
						// With no current stop the view scrolls to 0 and the next location fix is
						// allowed to choose the nearest stop.
						isBackDirection = true;
					}
					horizontalScroll.smoothScrollTo(currentIndex, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The phone is re-read because the user record may have changed while away; collection
		// records are keyed by it.
		databaseHelper = getDatabaseHelper();
			User user = perfer.getUser();
			phone = user.getPhone();
			List<BusLineCollected> list = BusDbHelper.queryaAllCollected(
					databaseHelper, CustomApplication.cityCode, "".equals(phone) ? "0" : phone);
			// Runs only when no reminder service is counted: every open reminder flag for this
			// city and phone is switched off in the database.
			if (ArrivalService.currentCounts <= 0) {// 后台没有提醒服务时，关闭本地记录的提醒状态
				for (int i = 0; i < list.size(); i++) {
					BusLineCollected re = list.get(i);
					if (re != null && re.isOpenService()) {
						re.setOpenService(false);
						BusDbHelper.updateCollect(databaseHelper, re);
					}
				}
			}

			// 马上开始刷新
			timer.onFinish();
			// Restarts location only if onPause was the one that stopped it.
			if (isLocationStopped && mLocationClient != null) {
				isLocationStopped = false;
				mLocationClient.start();
			}
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation(); // 请求定位
			}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing clears isStarting, so refresh clicks cannot trigger a query until the timer
		// restarts.
		timer.pause();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop(); // 停止定位
			isLocationStopped = true;
		}
	}

	/* 
	 * 关闭页面时停止计时
	 */
	public void finish() {
		timer.cancel();
		super.finish();
	}

	@Override
	public void onDestroy() {
		horizontalScroll.removeAllViews();
		// LoadService is started only for a user with a non-empty phone.
		if (ValidateUtils.isNotEmpty(phone)) {
			Intent intent = new Intent(BusLineDetailActivity.this,
					LoadService.class);
			startService(intent);
		}
		// The ad bitmap belongs to the shared image cache, so it is only let go, not recycled.
		headAdView.img = null;
		super.onDestroy();
	}

	/**
	 * Each helper wraps a BusStop in a new Message with one of these codes and sends it;
	 * handleMessage on the MessageHandler given to the constructor handles them, and
	 * COLLECTED_HINT is accepted but does nothing.
	 */
	public static class BusDetailHandler extends CommonHandler {
		static final int UPDATE_INFO = 2;
		static final int COLLECTED_HINT = 3;
		static final int COLLECTED = 4;
		static final int STOP_CLICK = 5;
		static final int STOP_LONG_CLICK = 6;
		static final int LOCATION_CURRENT = 9;
		static final int LOCATION = 10;

		public BusDetailHandler(CommonHandler.MessageHandler msgHandler) {
			super(msgHandler);
		}

		/**
		 * 给最靠近的站设置当前车的位置
		 * 
		 * @param busStop
		 */
		public void handLocationToStop(BusStop busStop) {
			Message msg = new Message();
			msg.obj = busStop;
			msg.what = LOCATION;
			sendMessage(msg);
		}

		/**
		 * 定位当前站位置，（根据位置跟前、跟后站比较，是否到站）
		 * 
		 * @param busStop
		 */
		public void handLocationToCurrentStop(BusStop busStop) {
			Message msg = new Message();
			msg.obj = busStop;
			msg.what = LOCATION_CURRENT;
			sendMessage(msg);
		}

		/**
		 * 收藏
		 * 
		 * @param busStop
		 */
		public void handStopCollect(BusStop busStop) {
			Message msg = new Message();
			msg.obj = busStop;
			msg.what = COLLECTED;
			sendMessage(msg);
		}

		/**
		 * 收藏提示
		 * 
		 * @param busStop
		 */
		public void handStopCollectHint(BusStop busStop) {
			Message msg = new Message();
			msg.obj = busStop;
			msg.what = COLLECTED_HINT;
			sendMessage(msg);
		}

		/**
		 * 靠近的公交车
		 * 
		 * @param busStop
		 */
		public void handBusNeayby(BusStop busStop) {
			Message msg = new Message();
			msg.obj = busStop;
			msg.what = UPDATE_INFO;
			sendMessage(msg);
		}

		/**
		 * 处理站点点击事件
		 * 
		 * @param busStop
		 */
		public void handStopClick(BusStop busStop) {
			Message msg = new Message();
			msg.obj = busStop;
			msg.what = STOP_CLICK;
			sendMessage(msg);
		}

		/**
		 * 站点长按事件
		 * 
		 * @param busStop
		 */
		public void handStopLongClick(BusStop busStop) {
			Message msg = new Message();
			msg.obj = busStop;
			msg.what = STOP_LONG_CLICK;
			sendMessage(msg);
		}

	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation location) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null || isUserSelectedStop) {
				BusStop nearbyStop = BusUtil.getNearbyStop(location,
						adapter.getStops());// 获取当前最新位置所在的站
				if (nearbyStop != null && !BusLineDetailActivity.this.isFinishing()) {
					BusLineDetailActivity.this.mHandler
							.handLocationToCurrentStop(nearbyStop);
				}
				return;
			}

			BusStop nearbyStop = BusUtil.getNearbyStop(location,
					adapter.getStops());// 获取最靠近的站
			if (isFirstLocation || isBackDirection) {
				isFirstLocation = false;
				isBackDirection = false;
				// The reverse-direction query shows the loading dialog, and it is dismissed here
				// once the new stop list has a location-based stop.
				if (loadingDialog != null && loadingDialog.isShowing()) {// 如果反向有数据，刷新后再设置加载进度条
					loadingDialog.dismiss();
				}
				if (BusLineDetailActivity.this.isFinishing()) {
					return;
				}
				if (nearbyStop != null) {
					currentBusStop = nearbyStop;
					busStopSize = busStopList.size();
					adapter.setOrderList(BusUtil.transformStop(busStopSize,
							currentBusStop.getOrder()));
					mHandler.handLocationToStop(nearbyStop);
					updateBottomView();
				} else {
					adapter.notifyDataSetChanged();
				}
				
				String stopName = null;
				if(currentBusStop != null) {
					stopName = currentBusStop.getStopName();
				}
				databaseHelper = getDatabaseHelper();
				boolean hasAd = headAdView.loadLineDetailAd(databaseHelper,
						stopName, busLine.getLineName(),
						"BusLineDetailActivity");
				if (hasAd) {
					updateTitle("ad");
				} else {
					updateTitle("");
				}
			}
		}// 定位监听

	}

	/**
	 * Only the exact string "ad" shows the ad bar; any other value shows the detail bar.
	 */
	private void updateTitle(String type) {
		if(type.equals("ad")) {
			detailTitleBar_layout.setVisibility(View.GONE);
			adTitleBar_layout.setVisibility(View.VISIBLE);
		}else {
			detailTitleBar_layout.setVisibility(View.VISIBLE);
			adTitleBar_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created on the UI thread with the activity, so its delayed runnables touch views on that
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Counts whole seconds since the last restart in releaseTime, which drives the refresh
	 * throttle, and decides in onFinish whether to query live data.
	 */
	class MyCountDownTimer extends CountDownTimer {
		private int releaseTime = 0;
		/**
		 * True from construction, before start() is ever called; cleared by pause and by onFinish.
		 */
		private boolean isStarting = true;

		public MyCountDownTimer(int autoTime) {
			// Total length autoTime seconds with one tick per second, e.g. 15 s gives about 15
			// ticks.
			super(autoTime * 1000, 1000);
			this.releaseTime = 0;
		}

		@Override
		public void onFinish() {
			this.isStarting = false;
			// In manual mode the countdown is restarted here so releaseTime keeps counting for the
			// throttle; in automatic mode queryBusLive's callbacks restart it.
			if(isManualRefresh) {	//手动刷新恢复倒数时间
				timer.restart();
			}
			
			// Queries whenever isClickedRefresh is set, in either mode; otherwise only automatic
			// mode queries, with a one-second spin of the refresh icon.
			if(isManualRefresh && isClickedRefresh || isClickedRefresh){
				isClickedRefresh = false;
				queryBusLive();
			}else {
				if(!isManualRefresh) {
					refreshAnim.start();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshAnim.stop();
						}
					}, 1000);
					queryBusLive();
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick is about one second, so the count approximates seconds since the last
			// restart.
			this.releaseTime++;
		}

		public void pause() {
			isStarting = false;
			cancel();
		}

		public boolean isStarting() {
			return isStarting;
		}

		public int getReleaseTime() {
			return releaseTime;
		}

		/**
		 * Cancels first so two countdowns never run at once, then resets the counter before
		 * starting again.
		 */
		public void restart() {
			cancel();
			releaseTime = 0;
			isStarting = true;
			start();
		}
	}
}
