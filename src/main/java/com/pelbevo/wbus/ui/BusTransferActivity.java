/*
 * Lets the user pick a start and end point, runs a Baidu transit route search between them, and
 * opens TransResultsActivity with the outcome. Points live under the single key "geo" in
 * startPoiMap and endPoiMap. They are set by SearchPoiActivity replies, by the device location in
 * mLocation, by swapping, or by tapping a saved history row. searchTransByGeo shows a waiting
 * dialog and starts the search; its listener either opens the results or falls back to a walking
 * search between the same points. Searches run with flag true are stored through saveQueryData,
 * and onResume reloads that history with the two most-queried rows first.
 */
package com.pelbevo.wbus.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.widget.DialogWaiting;
import com.pelbevo.wbus.adapter.TransHistoryAdapter;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.TransferDB;
import com.pelbevo.wbus.listener.DefaultMKSearchListener;
import com.pelbevo.wbus.model.Transfer;
import com.calmefen.hdbus.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 换乘查询
 * 
 */

public class BusTransferActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Flips on each swap. False means the start side defaults to the current location and true
	 * means the end side does; this drives the hints and which empty side onActivityResult fills.
	 */
	private boolean isChange=false;
	private TextView startName;
	private TextView endName;
	private ImageView searchImage;
	private ImageView exchangeImage;
	
	/**
	 * Only mTransSearch and walkSearch are created and initialised in this class.
	 */
	public MKSearch mTransSearch,mPoiSearch,walkSearch,driverSearch;
	/**
	 * Each map holds at most one point, under "geo". A missing entry means that side is unset,
	 * which keeps the search button disabled.
	 */
	private Map<String, GeoPoint> startPoiMap = new HashMap<String, GeoPoint>();
	private Map<String, GeoPoint> endPoiMap = new HashMap<String, GeoPoint>();
	private ListView transferHistoryListView ;
	private TransHistoryAdapter historyAdapter;
	/**
	 * Holds the last fix delivered by MyLocationListener and stays null until the first one
	 * arrives. Being static, it is shared by all instances.
	 */
	public static BDLocation mLocation;
	private LocationClient mLocationClient = null;
	public CustomApplication app;
	private DialogWaiting waiting;
	private View footView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is kept on the application so one instance is reused, and it must be
		// started before MKSearch.init uses it below.
		app = (CustomApplication)this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
		}
		app.mBMapManager.start();
		
		setContentView(R.layout.activity_bus_transfer, true);
		setTitle("换乘");
		initDBLocation(this);
		transferHistoryListView = (ListView) findViewById(R.id.trans_home_listview);
		historyAdapter=new TransHistoryAdapter(this);
		footView = getLayoutInflater().inflate(R.layout.foot_trans_history, null);
		// The footer is shown only when history exists. On tap it deletes all saved transfers, and
		// it clears the list and hides itself only when the delete reports success.
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Toast.makeText(BusTransferActivity.this, "清除数据", 0).show();
				if(BusDbHelper.deleteTransAll(databaseHelper))
				{
					historyAdapter.clearData();
					historyAdapter.notifyDataSetChanged();
					footView.setVisibility(View.GONE);
				}
			}
		});
		
		transferHistoryListView.addFooterView(footView);
		transferHistoryListView.setAdapter(historyAdapter);
		searchImage = (ImageView) findViewById(R.id.search_image);
		searchImage.setOnClickListener(this);
		exchangeImage = (ImageView) findViewById(R.id.home_transfer_left_image);
		exchangeImage.setOnClickListener(this);
		setSearchImageBg();
		
		transferHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!historyAdapter.isEmpty()){
					Transfer trans=historyAdapter.getItem(position);
					if(trans!=null){
						// Stored coordinates are the microdegree integers from
						// getLatitudeE6/getLongitudeE6, so casting them back rebuilds the same
						// GeoPoint.
						GeoPoint startPt= new GeoPoint((int)trans.getStartLat(),(int)trans.getStartLng());
						GeoPoint endPt= new GeoPoint((int)trans.getEndLat(),(int)trans.getEndLng());
						// The row's names and points are what the results and the walking fallback read.
						startName.setText(trans.getStartPosition());
						endName.setText(trans.getEndPosition());
						startPoiMap.put("geo", startPt);
						endPoiMap.put("geo", endPt);
						// Flag false keeps this query from being saved again as a new row; the
						// existing row is passed to updateTransTime instead.
						searchTransByGeo(startPt,endPt,false);
						TransferDB.updateTransTime(databaseHelper, trans);
					}
				}
			}
			
		});
		
		
		// These views are looked up after the listeners above are attached, which works because
		// those listeners only read them when events fire after onCreate has finished.
		startName = (TextView) findViewById(R.id.home_transfer_startname);
		endName = (TextView) findViewById(R.id.home_transfer_endname);
		startName.setOnClickListener(this);
		endName.setOnClickListener(this);
		mTransSearch = new MKSearch();
        mTransSearch.init(app.mBMapManager, new DefaultMKSearchListener(){
        	
        	@Override
        	public void onGetTransitRouteResult(MKTransitRouteResult transRes, int error) {
        		// The dialog shown by searchTransByGeo is closed here whatever the outcome.
        		if(waiting!=null)
					waiting.dimiss();
				// A transit plan failure falls back to a walking route between the same two
				// points. The search was already saved, so the fallback passes false.
				if (error == 0) {
					// The route is handed over through Constant rather than the Intent; only the
					// two display names travel as extras.
					Constant.setTransResult(transRes);
					Intent intent=new Intent(BusTransferActivity.this,TransResultsActivity.class);
					intent.putExtra("startStopName", startName.getText().toString());
					intent.putExtra("destStopName", endName.getText().toString());
					startActivity(intent);
				} else {
					//唤醒步行导航
					searchTransRoute(startPoiMap.get("geo"), endPoiMap.get("geo"),false);
				}
        		
        	}
        });
        
		walkSearch=new MKSearch();    
		walkSearch.init(app.mBMapManager, new DefaultMKSearchListener(){
			@Override
			public void onGetWalkingRouteResult(
					MKWalkingRouteResult result, int iError) {
				// A nonzero error opens nothing, so a failed walking fallback leaves the user on
				// this screen.
				if(iError == 0){
					Constant.setTransResult(result);
					Intent intent=new Intent(BusTransferActivity.this,TransResultsActivity.class);
					intent.putExtra("startStopName", startName.getText().toString());
					intent.putExtra("destStopName", endName.getText().toString());
					startActivity(intent);
				} 
				super.onGetWalkingRouteResult(result, iError);
			}
		});
	}
	
	
	
	public void initDBLocation(Context context){
		// This only configures the client. Starting it and requesting a fix happen in onResume,
		// and onPause stops it.
		mLocationClient = new LocationClient(this);     //声明LocationClient类
        mLocationClient.registerLocationListener(new MyLocationListener()); //注册监听函数
		
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setOpenGps(true);//是否打开GPS
		// 60*60*1000 ms = 3,600,000 ms, so periodic fixes come once an hour; onResume also asks
		// for one right away.
		option.setScanSpan(60*60*1000);//设置定位间隔
		option.setCoorType("bd09ll");//设置坐标类型
		option.setServiceName("智能公交");
		option.setIsNeedAddress(true);//返回的定位结果是否包含地址信息
		
		mLocationClient.setLocOption(option);
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation location) {
			;
			
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored so that an earlier location survives.
			if(location!=null){
				mLocation = location;
			}
			
		}

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.home_transfer_left_image:
			// Swapping exchanges both the displayed names and the stored points, so a missing
			// point simply moves to the other side. A search then runs only if both points exist.
			isChange=!isChange;
			String startText=startName.getText().toString();
			String endText=endName.getText().toString();
			startName.setText(endText);
			endName.setText(startText);
			GeoPoint endGeo = endPoiMap.get("geo");
			GeoPoint startGeo= startPoiMap.get("geo");
			startPoiMap.put("geo", endGeo);
			endPoiMap.put("geo", startGeo);
			if(isChange==true)
			{
				startName.setHint("请输入起始位置");
				endName.setHint("我的位置");
				startName.setHintTextColor(getResources().getColor(R.color.color_remark));
				endName.setHintTextColor(getResources().getColor(R.color.system_orange));
				
			}
			else
			{
				startName.setHint("我的位置");
				endName.setHint("请输入终点位置");
				startName.setHintTextColor(getResources().getColor(R.color.system_orange));
				endName.setHintTextColor(getResources().getColor(R.color.color_remark));
			}
			if(startPoiMap.get("geo")== null || endPoiMap.get("geo")== null)
			{
				
			}
			else
			{
				// Flag true stores the swapped pair as a new history row.
				searchTransByGeo(startPoiMap.get("geo"),endPoiMap.get("geo"),true);
			}
			
			break;
		case R.id.search_image:
			// This is the same check setSearchImageBg uses to pick the enabled or disabled icon.
			if(isAbleClicked())
				searchTransByGeo(startPoiMap.get("geo"),endPoiMap.get("geo"), true);
			break;
		case R.id.home_transfer_startname:
			// 起始站点
				Intent startIntent = new Intent(this, SearchPoiActivity.class);
				// TitleFlag "0" marks the start picker and "1" the end picker. onActivityResult
				// tells replies apart by the result codes 1003 (start) and 1004 (end), not by
				// these request codes.
				startIntent.putExtra("titleFlag", "0");
				startIntent.putExtra("name", startName.getText().toString());
				startActivityForResult(startIntent, 1002);
			break;
		case R.id.home_transfer_endname:
			// 终点站点
				Intent endIntent = new Intent(this, SearchPoiActivity.class);
				endIntent.putExtra("titleFlag", "1");
				endIntent.putExtra("name", endName.getText().toString());
				startActivityForResult(endIntent, 1001);
			break;
		}
	}
	/**
	 * Must be called after any change to the points so the icon matches isAbleClicked.
	 */
	public void setSearchImageBg(){
		if(isAbleClicked())
			searchImage.setImageResource(R.drawable.search_btn);
		else
			searchImage.setImageResource(R.drawable.search_btn_close);
	}
	public boolean isAbleClicked(){
		return !(startPoiMap.get("geo")==null || endPoiMap.get("geo")==null);
	}
	
	//步行模式查询
		public void searchTransRoute(GeoPoint pt1, GeoPoint pt2, boolean flag) {
			// The result arrives in walkSearch's listener. Exceptions are swallowed, so on failure
			// nothing is shown or saved.
			try{
				MKPlanNode stNode = new MKPlanNode();
				stNode.pt = pt1;
				MKPlanNode enNode = new MKPlanNode();
				enNode.pt = pt2;
				walkSearch.walkingSearch(null, stNode, null, enNode);	
				
				if (flag) {
					saveQueryData();
				}
			}catch(Exception e){
				;
			}
		}

		public void searchTransByGeo(GeoPoint pt1, GeoPoint pt2, boolean flag) {
			// The dialog is created once and reused on later searches.
			if(waiting==null){
				waiting=DialogWaiting.show(this);
			}else{
				waiting.show();
			}
			try{
				MKPlanNode stNode = new MKPlanNode();
				stNode.pt = pt1;
				MKPlanNode enNode = new MKPlanNode();
				enNode.pt = pt2;
				// The search is limited to the named city, and the answer arrives asynchronously
				// in mTransSearch's listener.
				mTransSearch.transitSearch("邯郸市", stNode, enNode);
				// Saving happens right after the request is issued, before any result is known, so
				// searches that later fail are stored too.
				if (flag) {
					saveQueryData();
				}
			}catch(Exception e){
				// After an exception no listener callback will close the dialog, so it is closed
				// here.
				if(waiting!=null)
					waiting.dimiss();
				Toast.makeText(BusTransferActivity.this, "查询失败", 0).show();
			}
		}
		
		public void saveQueryData(){
			//store query data
			Transfer trans=new Transfer();
			String start=startName.getText().toString();
			String end=endName.getText().toString();
			// An empty name is stored as the same "my location" text that the hints show.
			if(start.equals("")||start==null) start="我的位置";
			if(end.equals("")||end==null) end="我的位置";
			trans.setStartPosition(start);
			trans.setEndPosition(end);
			trans.setStartLat(startPoiMap.get("geo").getLatitudeE6());
			trans.setStartLng(startPoiMap.get("geo").getLongitudeE6());
			trans.setEndLat(endPoiMap.get("geo").getLatitudeE6());
			trans.setEndLng(endPoiMap.get("geo").getLongitudeE6());
			trans.setLastQueryTime(PubFun.getCurrentDate()+" "+PubFun.getCurrentTime());
			// A new row starts at one query, and dataUpdate ranks rows by this count.
			trans.setQueryTimes(1);
			trans.setEndLng(endPoiMap.get("geo").getLongitudeE6());
			BusDbHelper.addTransfer(databaseHelper, trans);
		}
		
		@Override
		//处理返回的终点/起点的信息
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			if(data!=null){
				if(resultCode==1003&&data!=null){
					startName.setText(data.getStringExtra("start"));
					// A latitude of 0, which is also the default when the extra is missing, means
					// use the current fix. Without a fix the point is removed, so the search stays
					// disabled.
					if(data.getIntExtra("lat", 0)==0&&mLocation!=null){
						GeoPoint gt= new GeoPoint((int)(mLocation.getLatitude()*1E6),(int)(mLocation.getLongitude()*1E6));
						startPoiMap.put("geo", gt);
						
					}
					else if(data.getIntExtra("lat", 0)==0){
						startPoiMap.remove("geo");
					}
					else{
						GeoPoint gt= new GeoPoint(data.getIntExtra("lat", 0),data.getIntExtra("lng", 0));
						startPoiMap.put("geo", gt);
					}
				}
				if(resultCode==1004&&data!=null){
					endName.setText(data.getStringExtra("end"));
					if(data.getIntExtra("lat", 0)==0&&mLocation!=null){
						GeoPoint gt= new GeoPoint((int)(mLocation.getLatitude()*1E6),(int)(mLocation.getLongitude()*1E6));
						endPoiMap.put("geo", gt);
					}
					else if(data.getIntExtra("lat", 0)==0){
						endPoiMap.remove("geo");
					}
					else{
						GeoPoint gt= new GeoPoint(data.getIntExtra("lat", 0),data.getIntExtra("lng", 0));
						endPoiMap.put("geo", gt);
					}
				}
				// When unswapped, only an empty start is filled from mLocation; when swapped,
				// either empty side is. When both names have text the pair is searched directly.
				// Nothing is searched when both are empty or when the needed fix is null.
				if(!isChange){
					if(!startName.getText().equals("")){
						if(endName.getText().equals("")){
						}
						else{
							//正常查询
							searchTransByGeo(startPoiMap.get("geo"), endPoiMap.get("geo"), true);
						}
					}
					else{
						if(endName.getText().equals("")){
						}else{
							if(mLocation!=null){
								GeoPoint gt= new GeoPoint((int)(mLocation.getLatitude()*1E6),(int)(mLocation.getLongitude()*1E6));
								startPoiMap.put("geo", gt);
								startName.setHint("我的位置");
								startName.setHintTextColor(getResources().getColor(R.color.system_orange));
								searchTransByGeo(startPoiMap.get("geo"), endPoiMap.get("geo"), true);
							}
						}
					}	
				}
				else{
					if(!startName.getText().equals("")){
						if(endName.getText().equals("")){
							if(mLocation!=null){
								GeoPoint gt= new GeoPoint((int)(mLocation.getLatitude()*1E6),(int)(mLocation.getLongitude()*1E6));
								endPoiMap.put("geo", gt);
								endName.setHint("我的位置");
								endName.setHintTextColor(getResources().getColor(R.color.system_orange));
								searchTransByGeo(startPoiMap.get("geo"), endPoiMap.get("geo"), true);
							}
						}else{
							searchTransByGeo(startPoiMap.get("geo"), endPoiMap.get("geo"), true);
						}
					}
					else{
						if(endName.getText().equals("")){
						}else{
							if(mLocation!=null){
								GeoPoint gt= new GeoPoint((int)(mLocation.getLatitude()*1E6),(int)(mLocation.getLongitude()*1E6));
								startPoiMap.put("geo", gt);
								startName.setHint("我的位置");
								startName.setHintTextColor(getResources().getColor(R.color.system_orange));
								searchTransByGeo(startPoiMap.get("geo"), endPoiMap.get("geo"), true);
							}
						}
					}				
				}
				// Runs on every reply that carries data, so the button state follows any point set
				// or removed above.
				setSearchImageBg();
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Stopping the client here pairs with the start in onResume, so location updates run
			// only while the screen is in the foreground.
			if(mLocationClient!=null && mLocationClient.isStarted()){
				mLocationClient.stop();
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			mLocationClient.start();
			if(mLocationClient!=null && mLocationClient.isStarted()){
				mLocationClient.requestLocation();
			}
			// An empty or missing history hides the clear-all footer; otherwise the rows are
			// reordered before display.
			List<Transfer> list = BusDbHelper.queryAllTransfer(databaseHelper);
			if(list==null||list.size()==0){
				footView.setVisibility(View.GONE);
			}else{
				list=dataUpdate(list);
				footView.setVisibility(View.VISIBLE);
			}
			historyAdapter.setData(list);
			historyAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Moves the row with the highest query count to index 0 and the next highest to index 1,
		 * leaving the rest in order; lists with fewer than two rows come back unchanged. Ties keep
		 * the earliest row because the comparison is strict. Example: counts [3,7,5,7] become
		 * [7,3,5,7] after the first pass; the second pass skips the front object and picks the
		 * later 7, giving [7,7,3,5].
		 */
		private List<Transfer> dataUpdate(List<Transfer> list) {
			// Works on the caller's list and returns it, reordered in place.
			List<Transfer> listDate = list;
			if(listDate != null && listDate.size() >=2){
				Transfer max = null;
				for(Transfer date : listDate){
					if(max == null){
						max = date;
						continue;
					}else{
						if(max.getQueryTimes() < date.getQueryTimes()){
							max = date;
						}
						continue;
					}
				}
				listDate.remove(max);
				listDate.add(0, max);
				
				max = null;
				for(Transfer date : listDate){
					// The skip compares by reference, so a different row with an equal count is
					// still a candidate.
					if(date == listDate.get(0)){
						continue;
					}else{
						if(max == null){
							max = date;
							continue;
						}else{
							if(max.getQueryTimes() < date.getQueryTimes()){
								max = date;
							}
							continue;
						}
					}
				}
				listDate.remove(max);
				listDate.add(1, max);
			}
			return listDate;
		}
		
	
}
