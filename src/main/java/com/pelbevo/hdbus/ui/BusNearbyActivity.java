/*
 * Shows a pull-to-refresh list of nearby bus stops and lines and reacts to taps on its rows and
 * title-bar buttons. init() builds an adapter and a NearbyXListViewLinstener that share one
 * DatabaseHelper and the activity's handler. onCreate calls init() and then starts the first
 * refresh. The loader posts the int codes declared below, and handleMessage turns them into
 * visibility changes on the loading panel, the failure panel and the title. As the list scrolls,
 * the offset from getHeaderScrollY fades the title and search backgrounds in, and row taps either
 * open a stop detail screen or look up a line in the database.
 */
package com.pelbevo.hdbus.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.UmengUtil;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.NoticeDialog;
import com.pelbevo.core.widget.XListView;
import com.pelbevo.wbus.adapter.NearByAdapter;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.pelbevo.wbus.listener.NearbyXListViewLinstener;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.Nearby;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.BusQueryActivity;
import com.pelbevo.wbus.ui.BusStopDetailActivity;
import com.pelbevo.wbus.ui.BusTransferActivity;
import com.pelbevo.wbus.ui.NearbyStopActivity;
import com.umeng.message.PushAgent;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the title buttons, and as the CommonHandler.MessageHandler
 * that receives messages posted through the handler field.
 */
public class BusNearbyActivity extends BaseActivity implements View.OnClickListener,
		CommonHandler.MessageHandler {

	private static final String TAG = BusNearbyActivity.class.getSimpleName();
	private XListView listView;
	public NearByAdapter adapter;
	private RelativeLayout titleLayout;
	private RelativeLayout titleSearchRelative;
	private LinearLayout titleMapLinear;
	private RelativeLayout refreshDateFail;// 刷新失败
	private RelativeLayout loadingData;// 加载数据
	private TextView loadingDataText;// 加载数据
	public Context mContext;
	public BDLocation location;
	private LinearLayout titleBackLinear;
	private LinearLayout titleRightTransLinear;
	private DatabaseHelper databaseHelper;
	private long currentTime;
	private static boolean isExit = false;
	/**
	 * The values in this group, plus DIALOG_DIS below, are the Message.what codes that
	 * handleMessage switches on.
	 */
	public final static int SUCCESS = 3;
	public final static int GET_DATA = 2;
	public final static int FAIL = 4;
	public final static int UPDATE_WEATHER = 5;
	public final static int FIRST_FAIL = 6;
	public final static int FIRST_SUCCESS = 7;
	public final static int LOADING_ERROR = 8;
	/**
	 * Handed to the list listener in init(), so status messages from loading reach handleMessage
	 * on this activity.
	 */
	Handler handler = new CommonHandler(this);
	public final static int DIALOG_DIS = 0;
	private ImageView search;
	public NearbyXListViewLinstener xListViewListener;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	/**
	 * 广告条高度
	 */
	private int mHeaderHeight;
	/**
	 * 标题高度
	 */
	private int mtitleHeight;;

	/**
	 * Title布局需要平移的距离
	 */
	private int mTranslationHeader;
	/**
	 * Set to false by onHiddenChanged(true); while false, handleMessage still updates the panels
	 * but shows no toast or alert.
	 */
	private boolean show = true;
	/**
	 * 第一个可见item的Top值
	 */
	private int mTopY;
	/**
	 * 第一个可见的姐Positon
	 */
	private int firstVisiblePosition;
	/**
	 * Last title alpha applied, from 0 to 255; onScroll checks it so a fully opaque title is not
	 * set again on every scroll event.
	 */
	private int mTitleBgAlpha = 0;
	private int mSearchBgAlpha = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_bus_nearby, false, false);
		// Fetched before init() because both the adapter and the list listener take this helper in
		// their constructors.
		databaseHelper = getDatabaseHelper();
		Constant.releseOutBar(this);
		UmengUtil.AutoUpdate(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// init() must run before the next line, because xListViewListener is only created inside
		// init(); calling refresh() first would dereference null.
		init();
		xListViewListener.refresh();
	}

	private void init() {
		this.adType = "4";// 对应广告的位置
		mContext = this;
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);//标题
		titleSearchRelative = (RelativeLayout) findViewById(R.id.title_search_relative);//标题栏的搜索按钮
		titleSearchRelative.setOnClickListener(this);
		titleRightTransLinear = (LinearLayout) findViewById(R.id.title_right_trans_linear);//公交换乘按钮
		titleRightTransLinear.setOnClickListener(this);
		titleBackLinear = (LinearLayout) findViewById(R.id.title_back_linear);//标题后面的返回键
		titleBackLinear.setOnClickListener(this);
		titleMapLinear = (LinearLayout) findViewById(R.id.title_map_linear);//地图附近的公交站点
		titleMapLinear.setOnClickListener(this);
		refreshDateFail = (RelativeLayout) findViewById(R.id.refresh_data);//刷新失败
		loadingData = (RelativeLayout) findViewById(R.id.loading_data);//正在加载提示
		loadingDataText = (TextView) findViewById(R.id.loading_data_text);//标题加载数据提示文本
		// On KitKat-style layouts the title is stretched by the status bar height so its content
		// sits below the bar.
		if (Constant.isKitkatVersion()) {
			setTitleHigtWith(titleLayout);
		}
		mHeaderHeight = getResources()
				.getDimensionPixelSize(R.dimen.header_ad_height);//广告条高度
		mtitleHeight = getResources()
				.getDimensionPixelSize(R.dimen.nearby_title_height);//标题高度
		// Scroll distance over which the title fades from clear to opaque, for example 150 px of
		// header minus 50 px of title gives 100 px.
		mTranslationHeader = mHeaderHeight - mtitleHeight;//广告条高度 - 标题高度
		listView = (XListView) findViewById(R.id.xListView);
		this.listView.setOnItemClickListener(new onItemClickEvent());
		listView.setPullLoadEnable(false);//禁用加载更多
		listView.setPullRefreshEnable(true);//启用下拉刷新
		// Shows the title while the list reports its other view visible, and hides it otherwise;
		// INVISIBLE keeps its space in the layout.
		listView.setOnOtherViewVisibleChangeListener(new XListView.OtherViewVisibleChangeListener() {

			@Override
			public void OnOtherViewVisible(boolean b) {
				if (b) {
					titleLayout.setVisibility(View.VISIBLE);
				} else {
					titleLayout.setVisibility(View.INVISIBLE);
				}

			}
		});
		//设置适配器
		adapter = new NearByAdapter(mContext, databaseHelper,
				this, new NearByAdapter.LayoutClickListener() {

					@Override
					public void onLayoutOnListener(Nearby nearBy) {
						// Looks up the line by lineId0 for the current city code; if no row is
						// found the tap does nothing.
						databaseHelper = getDatabaseHelper();
						BusLine BusLine=BusDbHelper.queryBusLineById(databaseHelper,CustomApplication.cityCode,nearBy.getLineId0());//数据bus_line表
						if(BusLine!=null)
						    BusUtil.query(BusNearbyActivity.this, BusLine, 
						    		nearBy.getStopName(),nearBy.getJingdu(),nearBy.getWeidu(), databaseHelper);
					}

					@Override
					public void onLayoutOffListener(Nearby nearBy) {
						// Same as the callback above, except that it uses lineId1.
						databaseHelper = getDatabaseHelper();
						BusLine BusLine=BusDbHelper.queryBusLineById(databaseHelper,CustomApplication.cityCode,nearBy.getLineId1());//数据bus_line表
						if(BusLine!=null)
						    BusUtil.query(BusNearbyActivity.this, BusLine, 
						    		nearBy.getStopName(),nearBy.getJingdu(),nearBy.getWeidu(), databaseHelper);
					}

				});
		listView.setAdapter(adapter);
		// The anonymous subclass only forwards notifyComplete to super, so refresh behaviour is
		// the listener's own.
		xListViewListener = new NearbyXListViewLinstener(mContext,
				listView, adapter, handler, databaseHelper) {

			@Override
			protected void notifyComplete() {
				super.notifyComplete();
			}
		};
		listView.setXListViewListener(xListViewListener);
		listView.setOnScrollListener(new nearbyScrollListener());

	}

	@Override
	public void handleMessage(Message msg) {
		// Any exception from the view updates is printed and dropped, so one bad message does not
		// crash the activity.
		try {
		switch (msg.what) {
		// Shows the loading panel with a locating text; GET_DATA below only swaps the text and
		// relies on the panel already being visible.
		case DIALOG_DIS:
		    loadingData.setVisibility(View.VISIBLE);
			loadingDataText.setText("正在定位 ...");
			break;
		case GET_DATA:
			loadingDataText.setText("正在获取数据...");
			break;
		// SUCCESS and FAIL may show a toast and force the title visible, while FIRST_SUCCESS and
		// FIRST_FAIL change only the panels and, on success, the title colour.
		case SUCCESS:
			loadingData.setVisibility(View.GONE);
			refreshDateFail.setVisibility(View.GONE);
			if(show)
				NoticeDialog.systemShow(this, "刷新成功",
					 Toast.LENGTH_SHORT);
			titleLayout.setVisibility(View.VISIBLE);
			titleLayout.setBackgroundColor(getResources().getColor(R.color.system_blue));
			break;
		case FAIL:
			loadingData.setVisibility(View.GONE);
			refreshDateFail.setVisibility(View.VISIBLE);
			if(show)
			NoticeDialog.systemShow(this, "刷新失败",
					 -1);
			titleLayout.setVisibility(View.VISIBLE);
			break;
		case FIRST_FAIL:
			loadingData.setVisibility(View.GONE);
			refreshDateFail.setVisibility(View.VISIBLE);
			break;
		case FIRST_SUCCESS:
			loadingData.setVisibility(View.GONE);
			refreshDateFail.setVisibility(View.GONE);
			titleLayout.setBackgroundColor(getResources().getColor(R.color.system_blue));
			break;
		case LOADING_ERROR:
			loadingData.setVisibility(View.GONE);
			refreshDateFail.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			// LOADING_ERROR expects the message text in the data bundle under the key "error".
			Bundle b = msg.getData();
			if(show)
			NoticeDialog.alert(this, b.getString("error"));
			break;
		default:
			break;
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void setTitleHigtWith(View view) {
		int titleHigtWith = getResources().getDimensionPixelSize(R.dimen.nearby_title_height);
		// Replaces the view's layout params outright, with match-parent width and a height of
		// title plus status bar, so any earlier RelativeLayout rules on the view are dropped.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				titleHigtWith+Tools.getStatusBarHeight(this));
		view.setLayoutParams(params);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void onHiddenChanged(boolean hidden) {
		// Inverts the flag, so hidden true means show false, which silences the notices in
		// handleMessage.
		show = !hidden;
	}

	/***
	 * 获取scrollY值
	 * 
	 * @return
	 */
	public int getHeaderScrollY() {
		// Stays 0 when the list has no child views yet, which keeps both fades at their starting
		// state.
		int scrollY = 0;

		View firstView = listView.getChildAt(0);
		if (firstView != null) {
			firstVisiblePosition = listView.getFirstVisiblePosition();
			mTopY = -firstView.getTop();
			// Pixels scrolled inside the first visible row, plus twice the header height once that
			// row's position is 2 or more. With a top of -30 and a header of 150, position 1 gives
			// 30 and position 3 gives 330. This call also updates the fields firstVisiblePosition
			// and mTopY.
			scrollY = mTopY
					+ (((firstVisiblePosition >= 2) ? (mHeaderHeight) : 0) * 2);
		}
		return scrollY;
	}

	/**
	 * 设置标题背景透明度
	 * 
	 * @param alpha
	 *            0 - 1
	 */
	private void setTitleBgAlpha(float alpha) {
		// Maps 0 to 1 onto 0 to 255 with truncation, so 0.5 gives 127. The colour is set again
		// first so the alpha goes onto a plain colour background, even if the drawable background
		// was in place.
		mTitleBgAlpha = (int) (255 * alpha);
		titleLayout.setBackgroundColor(getResources().getColor(
				R.color.system_blue));
		titleLayout.getBackground().setAlpha(mTitleBgAlpha);
	}

	public class nearbyScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Writes the total item count into a field on the list itself on every scroll
			// callback.
			listView.mTotalItemCount = totalItemCount;//记录item总数量
			int scroll = getHeaderScrollY();
			// Background changes happen only when the adapter holds rows; with an empty list the
			// title keeps whatever background it last had.
			if (adapter.getDataList().size() > 0) {
				// With mTranslationHeader = 100: scroll 5 shows the drawable background, scroll 40
				// gives alpha 0.4 (102), scroll 100 or more gives full opacity, and a negative
				// scroll gives 0.
				if (scroll > 10 && scroll < mTranslationHeader) {
					float f = clamp((float) scroll / mTranslationHeader, 0, 1);
					setTitleBgAlpha(f);
				} else if (scroll >= mTranslationHeader) {
					if (mTitleBgAlpha < 255)
						setTitleBgAlpha(1);
				} else if (scroll >= 0 && scroll <= 10) {
					titleLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.bus_detail_title_bg));
				}
				else {
					setTitleBgAlpha(0);
				}
				if (scroll >= 0 && scroll < mTranslationHeader) {
					// The lower bound of 0.75 keeps the search box at alpha 191 or more across the
					// fade range; for example scroll 40/100 = 0.4 is raised to 0.75. Only a
					// negative scroll reaches 0.
					float f = clamp((float) scroll / mTranslationHeader, 0.75f, 1);
					setSearchBgAlpha(f);
				} else if (scroll >= mTranslationHeader) {
					if (mSearchBgAlpha < 255)
						setSearchBgAlpha(1);
				} else {
					setSearchBgAlpha(0);
				}
			}
			
		}
		
	}
	
	/**
	 * 设置搜索背景透明度
	 * 
	 * @param alpha
	 *            0 - 1
	 */
	private void setSearchBgAlpha(float alpha) {
		// Applies the alpha to the search box's background drawable; the value is kept so onScroll
		// can skip setting full opacity twice.
		mSearchBgAlpha = (int) (255 * alpha);
		titleSearchRelative.getBackground().setAlpha(mSearchBgAlpha);
	}

	private float clamp(float value, float min, float max) {
		// Returns min when value is below it and max when above, for example clamp(1.3, 0, 1) = 1.
		return Math.max(min, Math.min(value, max));
	}
	
	public class onItemClickEvent implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> view, View arg1, int position,
				long arg3) {
			databaseHelper = getDatabaseHelper();
			// The adapter resolves the row from the raw list position, and a null result means the
			// tap is ignored.
			Nearby nearBy = adapter.getClickedItem(position);
			if (nearBy != null) {
				// Type "1" is a stop: a BusStop carrying the id, name and coordinates is passed to
				// the detail screen under the key "busStop".
				if (nearBy.getType().equals("1")) {
					Intent intent = new Intent(BusNearbyActivity.this,
							BusStopDetailActivity.class);
					BusStop busStop = new BusStop();
					busStop.setStopId(nearBy.getStopId());
					busStop.setStopName(nearBy.getStopName());
					busStop.setJingdu(nearBy.getJingdu());
					busStop.setWeidu(nearBy.getWeidu());
					intent.putExtra("busStop", busStop);
					startActivity(intent);
				} else {
					if (nearBy.getType().equals("2")) {
						// Type "2" looks up its single line id; if the line is not in the
						// database, nothing happens.
						BusLine busLine=BusDbHelper.queryBusLineById(databaseHelper,CustomApplication.cityCode,nearBy.getLineId());//数据bus_line表
						if(busLine!=null)
						BusUtil.query(BusNearbyActivity.this, busLine, nearBy.getStopName(),
								nearBy.getJingdu(), nearBy.getWeidu(), databaseHelper);
					} else if (nearBy.getType().equals("3")) {
						// Type "3" queries only when exactly one of lineId0 and lineId1 is
						// non-empty, and uses that one; if both or neither are set, the tap does
						// nothing.
						if (ValidateUtils.isEmpty(nearBy.getLineId0())
								&& ValidateUtils.isNotEmpty(nearBy
										.getLineId1())) {
							BusLine busLine=BusDbHelper.queryBusLineById(databaseHelper,CustomApplication.cityCode,nearBy.getLineId1());//数据bus_line表
							if(busLine!=null)
							BusUtil.query(BusNearbyActivity.this, busLine, nearBy.getStopName(),
									nearBy.getJingdu(), nearBy.getWeidu(),
									databaseHelper);
						} else if (ValidateUtils.isNotEmpty(nearBy
								.getLineId0())
								&& ValidateUtils.isEmpty(nearBy
										.getLineId1())) {
							BusLine busLine=BusDbHelper.queryBusLineById(databaseHelper,CustomApplication.cityCode,nearBy.getLineId0());//数据bus_line表
							if(busLine!=null)
							BusUtil.query(BusNearbyActivity.this, busLine, nearBy.getStopName(),
									nearBy.getJingdu(), nearBy.getWeidu(),
									databaseHelper);
						}
					}
				}
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		
		// Each id matches a title view registered in init(); the back button finishes this
		// activity and the others open other screens.
		switch (v.getId()) {
		case R.id.title_back_linear:
			finish();
			break;
		case R.id.title_map_linear:
			Intent intent5 = new Intent(this, NearbyStopActivity.class);
			startActivity(intent5);
			break;
		case R.id.title_search_relative:
			Intent intent = new Intent(this, BusQueryActivity.class);
			startActivity(intent);
			// Only the search screen opens with a custom slide-and-fade transition.
			overridePendingTransition(
					R.anim.slide_alpha_in, R.anim.slide_alpha_out);
			break;
		case R.id.title_right_trans_linear:
			Intent intent6 = new Intent(this, BusTransferActivity.class);
			startActivity(intent6);
			break;
		
		}
	}

	@Override
	public synchronized DatabaseHelper getDatabaseHelper() {
		// Creates the helper on first use and then returns the cached one; the method is
		// synchronized so two threads do not both create it.
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getHelper(this);
		}
		return databaseHelper;
	}

	
}
