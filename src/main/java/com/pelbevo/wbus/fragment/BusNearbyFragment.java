/*
 * Shows nearby bus stops and lines in a pull-to-refresh list under a title bar with search,
 * transfer and map entries. The list listener loads the data and posts progress codes through
 * handler; handleMessage maps them onto the loading panel, failure panel and title bar, while the
 * show flag keeps toasts and alerts off while the fragment is hidden. Each scroll event turns the
 * distance the list has moved into alpha values for the title bar and search box, reaching full
 * opacity once the distance passes the header height minus the title height. Taps on items, and
 * the adapter's two per-direction callbacks, look lines up in the database for the current city
 * and open a line query, or open a stop's detail page.
 */
package com.pelbevo.wbus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.NoticeDialog;
import com.pelbevo.core.widget.XListView;
import com.pelbevo.wbus.adapter.NearByAdapter;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.listener.NearbyXListViewLinstener;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.Nearby;
import com.pelbevo.wbus.ui.BusQueryActivity;
import com.pelbevo.wbus.ui.BusStopDetailActivity;
import com.pelbevo.wbus.ui.BusTransferActivity;
import com.pelbevo.wbus.ui.NearbyStopActivity;
import com.calmefen.hdbus.R;

@SuppressLint("ValidFragment")
public class BusNearbyFragment extends BaseFragment implements View.OnClickListener,CommonHandler.MessageHandler {
	private static final String TAG = "BusNearbyFragment";
	
	private XListView listView;
	public  NearByAdapter adapter;
	
	private RelativeLayout titleSearchRelative;
	private LinearLayout titleRightTransLinear;
	private LinearLayout titleMapLinear;
	
	private RelativeLayout refreshDateFail;
	private RelativeLayout loadingData;
	private RelativeLayout titleLayout;
	private TextView loadingDataText;

	private boolean show = true;
	
	/**
	 * Values of Message.what read by handleMessage. The FIRST_ codes update the panels without a
	 * toast, and LOADING_ERROR shows the text stored under "error" in the message data.
	 */
	public static final int DIALOG_DIS = 0;
	public static final int GET_DATA = 2;
	public static final int SUCCESS = 3;
	public static final int FAIL = 4;
	public static final int UPDATE_WEATHER = 5;
	public static final int FIRST_FAIL = 6;
	public static final int FIRST_SUCCESS = 7;
	public static final int LOADING_ERROR = 8;
	
	/*
	 * 滚动距离 = mTopY + mHeaderHeight * 2（第一个可见项位置>=2时，否则只有mTopY）
	 */
	private int firstVisiblePosition;
	private int mTopY;// 第一个可见View的顶部滑出ListView的距离
	private int mHeaderHeight;// 头部广告的高度
	
	/**
	 * Scroll distance over which the fades run: header ad height minus title height, set in
	 * onCreateView.
	 */
	private int mTranslationHeader;//透明度 随着滑动距离，逐渐由完全透明到完全不透明，反之
	private int mtitleHeight;
	/**
	 * Last alpha applied, from 0 to 255; onScroll compares it with 255 to avoid reapplying full
	 * opacity.
	 */
	private int mTitleBgAlpha = 0;//Titlebar背景透明度
	private int mSearchBgAlpha = 0;
	
	/**
	 * Passed to the list listener; it is built with this fragment as its
	 * CommonHandler.MessageHandler.
	 */
	Handler handler = new CommonHandler(this);
	
	/**
	 * 经纬度信息
	 */
	public BDLocation location;
	
	/**
	 * 下拉刷新
	 */
	public NearbyXListViewLinstener xListViewListener;
	
	/**
	 * 上下文引用
	 */
	public Context mContext;
	
	public class onItemClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			
			// getDatabaseHelper fetches a new helper if onDestroy has closed and cleared the old
			// one.
			databaseHelper = getDatabaseHelper();
			final Nearby nearBy = adapter.getClickedItem(position);
			if(nearBy != null) {
				if(nearBy.getType().equals("1")) {//跳转到公交站点详情页面
					Intent intent = new Intent(getActivity(), BusStopDetailActivity.class);
					BusStop busStop = new BusStop();
					busStop.setStopId(nearBy.getStopId());
					busStop.setStopName(nearBy.getStopName());
					busStop.setJingdu(nearBy.getJingdu());
					busStop.setWeidu(nearBy.getWeidu());
					intent.putExtra("busStop", busStop);
					startActivity(intent);
				} else if(nearBy.getType().equals("2")){//跳转到公交站线查询页面
					BusLine busLine = BusDbHelper.queryBusLineById(databaseHelper, CustomApplication.cityCode, nearBy.getLineId());
					if(busLine != null) {
						BusUtil.query(getActivity(), busLine, nearBy.getStopName(), nearBy.getJingdu(), nearBy.getWeidu(), databaseHelper);
					}
				} else if(nearBy.getType().equals("3")){//只有一个方向的线路时查询该方向
					BusLine busLine = null;
					if(ValidateUtils.isEmpty(nearBy.getLineId0()) && ValidateUtils.isNotEmpty(nearBy.getLineId1()) ) {
						busLine = BusDbHelper.queryBusLineById(databaseHelper, CustomApplication.cityCode, nearBy.getLineId1());
						if(busLine != null) {
							BusUtil.query(getActivity(), busLine, nearBy.getStopName(), nearBy.getJingdu(), nearBy.getWeidu(), databaseHelper);
						}
					} else if(ValidateUtils.isNotEmpty(nearBy.getLineId0()) && ValidateUtils.isEmpty(nearBy.getLineId1())) {
						busLine = BusDbHelper.queryBusLineById(databaseHelper, CustomApplication.cityCode, nearBy.getLineId0());
						if(busLine != null) {
							BusUtil.query(getActivity(), busLine, nearBy.getStopName(), nearBy.getJingdu(), nearBy.getWeidu(), databaseHelper);
						}
					}
				}
			}
		}
	}
	
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case DIALOG_DIS:
				loadingData.setVisibility(View.VISIBLE);
				loadingDataText.setText("正在定位 ...");
				break;
			case GET_DATA:
				loadingDataText.setText("正在获取数据...");
				break;
			case SUCCESS:
				loadingData.setVisibility(View.GONE);
				refreshDateFail.setVisibility(View.GONE);
				// While hidden, show is false, so the toast is skipped but the panels still
				// update.
				if(show){
				NoticeDialog.systemShow(getActivity(),"刷新成功",0);}
				titleLayout.setVisibility(View.VISIBLE);
				titleLayout.setBackgroundColor(getResources().getColor(R.color.system_orange));
				break;
			case FAIL:
				loadingData.setVisibility(View.GONE);
				refreshDateFail.setVisibility(View.VISIBLE);
				if(show){
				NoticeDialog.systemShow(getActivity(),"刷新失败",-1);}
				titleLayout.setVisibility(View.VISIBLE);
				break;
			case FIRST_FAIL:
				loadingData.setVisibility(View.GONE);
				refreshDateFail.setVisibility(View.VISIBLE);
				break;
			case FIRST_SUCCESS:
				loadingData.setVisibility(View.GONE);
				refreshDateFail.setVisibility(View.GONE);
				titleLayout.setBackgroundColor(getResources().getColor(R.color.system_orange));
				break;
			case LOADING_ERROR :
				loadingData.setVisibility(View.GONE);
				refreshDateFail.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
				if(show){
					NoticeDialog.alert(getActivity(), msg.getData().getString("error"));}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No base title bar is requested because this layout has its own, and the base class adds
		// no ad for this class name.
		View v = getViews(inflater, R.layout.fragment_bus_nearby,container, false);
		// Overwrites the "1" set by getViews, so the base onResume never starts an ad here.
		adType = "4";
		mContext = getActivity();
		
		titleLayout =(RelativeLayout)v.findViewById(R.id.title_layout);
		
		titleSearchRelative = (RelativeLayout)v.findViewById(R.id.title_search_relative);
		titleSearchRelative.setOnClickListener(this);
		
		titleRightTransLinear = (LinearLayout)v.findViewById(R.id.title_right_trans_linear);
		titleRightTransLinear.setOnClickListener(this);
		
		titleMapLinear = (LinearLayout)v.findViewById(R.id.title_map_linear);
		titleMapLinear.setOnClickListener(this);
		
		refreshDateFail = (RelativeLayout)v.findViewById(R.id.refresh_data);
		
		loadingData = (RelativeLayout)v.findViewById(R.id.loading_data);
		loadingDataText = (TextView)v.findViewById(R.id.loading_data_text);

		/*设置Title的高度*/
		if(Constant.isKitkatVersion()) {
			// The title layout grows by the status bar height so its content sits below the status
			// bar.
			setTitleHigtWith(titleLayout);
		}
		
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_ad_height);
		mtitleHeight=getResources().getDimensionPixelSize(R.dimen.nearby_title_height);
		// For example, with a 200px header and a 50px title, the fades complete after 150px of
		// scrolling.
		mTranslationHeader = mHeaderHeight - mtitleHeight;
		listView = (XListView)v.findViewById(R.id.xListView);
		listView.setOnItemClickListener(new onItemClickEvent());
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		
		listView.setOnOtherViewVisibleChangeListener(new XListView.OtherViewVisibleChangeListener() {
			
			@Override
			public void OnOtherViewVisible(boolean ishashead) {
				if (ishashead) {
					titleLayout.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE keeps the title's space in the layout while hiding it.
					titleLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
				
		// The "on" callback queries the direction in lineId0 and the "off" callback the one in
		// lineId1; nothing opens if the line is not found for the current city.
		adapter = new NearByAdapter(mContext, databaseHelper, this, new NearByAdapter.LayoutClickListener() {
			
			@Override
			public void onLayoutOnListener(Nearby nearTotal) {
				databaseHelper = getDatabaseHelper();
				BusLine line = BusDbHelper.queryBusLineById(databaseHelper,CustomApplication.cityCode,nearTotal.getLineId0());
				if (line != null) {
					BusUtil.query(getActivity(),line,nearTotal.getStopName(), nearTotal.getJingdu(), nearTotal.getWeidu(), databaseHelper);
				}
			}
			
			@Override
			public void onLayoutOffListener(Nearby nearTotal) {
				databaseHelper = getDatabaseHelper();
				BusLine line = BusDbHelper.queryBusLineById(databaseHelper,CustomApplication.cityCode,nearTotal.getLineId1());
				if (line != null) {
					BusUtil.query(getActivity(),line,nearTotal.getStopName(), nearTotal.getJingdu(), nearTotal.getWeidu(), databaseHelper);
				}
			}
		});
		listView.setAdapter(adapter);
		
		// The listener shares this list, adapter, handler and helper; its notifyComplete override
		// only defers to the superclass.
		xListViewListener = new NearbyXListViewLinstener(mContext, listView,adapter, handler, databaseHelper) {
			
			@Override
			protected void notifyComplete() {
				super.notifyComplete();
			}
		};
		
		listView.setXListViewListener(xListViewListener);
		listView.setOnScrollListener(new nearbyScrollListener());
		return v;
	}
	
	
	/**
	 * 设置Title高度
	 * @param view
	 */
	private void setTitleHigtWith(View view) {
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.nearby_title_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,titleHeight+Tools.getStatusBarHeight(getActivity()));
		view.setLayoutParams(lp);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here and needs xListViewListener, which onCreateView creates.
		xListViewListener.refresh();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Visibility is mirrored into show, which gates the toasts and alerts in handleMessage.
		show = !hidden;
	}
	
	
	public int getHeaderScrollY() {
		int headerScrollY = 0;
		// With no child views the method returns 0.
		View listItem = listView.getChildAt(0);
		if(listItem != null) {
			firstVisiblePosition = listView.getFirstVisiblePosition();
			mTopY = -listItem.getTop();//获得item到ListView顶部的偏移距离:listItem.getTop()为负值
			// For example, with the fourth item first visible, a top of -30 and a 200px header
			// this gives 30 + 400 = 430; with the second item first visible it gives just 30.
			headerScrollY = mTopY + (firstVisiblePosition >= 2 ? mHeaderHeight : 0) * 2;
		}
		return headerScrollY;
	}
	
	public class nearbyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Copies the adapter's item count onto the list view on each scroll event.
			listView.mTotalItemCount = totalItemCount;
			
			int headerScrollY = getHeaderScrollY();
			
			// No fading happens while the list holds no data.
			if(adapter.getDataList().size() > 0) {
				if(headerScrollY > 10 && headerScrollY<mTranslationHeader){
					// For example, with mTranslationHeader 150, a distance of 75 gives 0.5, an
					// alpha of 127.
					float percent = (float)headerScrollY/mTranslationHeader;
					float headerAlpha = clamp(percent,0.0F,1.0F);
					setTitleBgAlpha(headerAlpha);
				} else if(headerScrollY >=mTranslationHeader) {
					// Once fully opaque, later scroll events skip resetting the background.
					if(mTitleBgAlpha <255) {
						setTitleBgAlpha(1.0F);
					}
				} else if(headerScrollY >= 0 && headerScrollY <= 10) {
					// Within the first 10px a drawable replaces the coloured background; the next
					// setTitleBgAlpha call puts the colour back.
					titleLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus_detail_title_bg));
				}else{
					// Reached only for negative distances, e.g. when the first child's top lies
					// below the list top.
					setTitleBgAlpha(0.0F);
				}
				
				if(headerScrollY >=0 && headerScrollY<mTranslationHeader){
					float percent = (float)headerScrollY/mTranslationHeader;
					// The search box never drops below 0.75 in this range: 30 of 150 gives 0.2,
					// clamped to 0.75, an alpha of 191.
					float headerAlpha = clamp(percent,0.75F,1.0F);
					setSearchBgAlpha(headerAlpha);
				} else if(headerScrollY >=mTranslationHeader) {
					if(mSearchBgAlpha <255) {
						setSearchBgAlpha(1.0F);
					}
				}else{
					setSearchBgAlpha(0.0F);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}
	
	/**
	 * 将value限制在[min, max]范围内
	 * @param value
	 * @param min
	 * @param max
	 * @return
	 */
	private float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(value, max));
	}
	
	//设置Titlebar背景透明度
	private void setTitleBgAlpha(float mCurTranslation) {
		// Maps 0.0 to 1.0 onto 0 to 255, truncating the fraction; 1.0 gives 255.
		double a = (mCurTranslation*255.0f);
		mTitleBgAlpha = (int) a;
		// The colour is reset before the alpha is set, which also replaces any drawable background
		// set near the top of the list.
		titleLayout.setBackgroundColor(getResources().getColor(R.color.system_orange));
		titleLayout.getBackground().setAlpha(mTitleBgAlpha);
	}
	
	private void setSearchBgAlpha(float mCurTranslation) {
		double a = (mCurTranslation*255.0f);
		mSearchBgAlpha = (int) a;
		// The alpha is applied to the search box's existing background drawable.
		titleSearchRelative.getBackground().setAlpha(mSearchBgAlpha);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The map entry opens the nearby-stop page, search opens the query page with a custom
		// transition, and the transfer entry opens the transfer page.
		case R.id.title_map_linear: {
			Intent intent = new Intent(getActivity(), NearbyStopActivity.class);
			startActivity(intent);
		}
			break;
			
		case R.id.title_search_relative: {
			Intent intent = new Intent(getActivity(), BusQueryActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
		}
			break;
			
		case R.id.title_right_trans_linear:
			Intent intent = new Intent(getActivity(), BusTransferActivity.class);
			startActivity(intent);
			break;
		}
	}
}
