/*
 * Shows the user's saved bus line and stop favourites in a swipeable list, and lets the user
 * toggle arrival reminders, open a line's detail or delete an entry. On each onResume, initData
 * reloads the favourites for the current city and phone from the local database. It clears
 * reminder flags left set when ArrivalService counts no active reminders, then hands the phone and
 * count to the list listener and refreshes. The list listener is given mHandler, and MyHandler
 * switches between the list, the empty view and the loading text on four status codes. Adapter
 * callbacks send clock taps to handleDetail, and send delete taps either straight to the database
 * or, for a logged-in user, to the server first.
 */
package com.pelbevo.hdbus.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.core.widget.CustomDialog;
import com.pelbevo.core.widget.CustomeNotification;
import com.pelbevo.core.widget.XScollListView;
import com.pelbevo.wbus.adapter.BusCollectedAdapter;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.listener.CollectedXListViewLinstener;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.service.ArrivalService;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.RemindSettingsActivity;
import com.calmefen.hdbus.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectActivity extends BaseActivity{

	/**
	 * Message.what codes read by MyHandler: NOT_DATA and HAS_DATA swap the list and the empty
	 * view, while SUCCESS and FAIL only hide the loading text.
	 */
	public static final int NOT_DATA = 0;
	public static final int HAS_DATA = 1;
	public static final int SUCCESS = 2;
	public static final int FAIL = 3;
	private BusCollectedAdapter adapter;
	private DatabaseHelper  databaseHelper;
	private XScollListView listView;
	private CollectedXListViewLinstener xLinstener;
	private SettingPreference perfer;
	
	private TextView noData;
	
	private ImageView bottomImg;
	private TextView loadingData;
	/**
	 * Built at field initialisation so that it already exists when onCreate passes it to the list
	 * listener.
	 */
	private MyHandler mHandler = new MyHandler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_bus_collected,true, true);
		databaseHelper = getDatabaseHelper();
		setTitle("线路收藏");
		perfer = new SettingPreference(databaseHelper);
		listView = (XScollListView)findViewById(R.id.list_common);
		
		noData = (TextView)findViewById(R.id.not_data);
		loadingData = (TextView)findViewById(R.id.loading_data);
		bottomImg = (ImageView)findViewById(R.id.bottom_img);
		adapter = new BusCollectedAdapter(this, listView.getRightViewWidth(),new BusCollectedAdapter.GroupImageOnClickListener() {
			
			@Override
			public void onSetOnClickListener(BusLineCollected collect) {
				// A favourite whose reminder is running cannot be edited; the user must switch the
				// reminder off first.
				if(collect.isOpenService()){
					Toast.makeText(CollectActivity.this, "请先关闭提醒，再进行设置", Toast.LENGTH_SHORT).show();
				}else{
					Intent setIntent = new Intent(CollectActivity.this,RemindSettingsActivity.class);
					setIntent.putExtra("remind", collect);
					startActivity(setIntent);
				}
			}
			
			@Override
			public void onImageListener(BusLineCollected collect,
					ImageView imageView) {
				//imageView可当标记，以便再次改变其图片
				handleDetail(collect,imageView);
			}
			
			@Override
			public void onDelOnClickListener(final BusLineCollected collect) {
				databaseHelper = getDatabaseHelper();
				if(collect.isOpenService()){
					Toast.makeText(CollectActivity.this, "请先关闭提醒，再进行删除", Toast.LENGTH_SHORT).show();
					
				}else{
					// 未登陆
					if ("".equals(perfer.getUser().getPhone())){
						// A logged-out user's favourites exist only locally, so the row is deleted
						// at once, the swiped row is closed and the list is reloaded.
						listView.hiddenRightView(listView.mCurrentItemView);
						BusDbHelper.deleteSingleCollected(databaseHelper, collect);
						xLinstener.refresh();
						Toast.makeText(CollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}else{
						// 已登陆
						JSONObject jObject = new JSONObject();
						// The request body is {"data":[{phone,lineId,stopId,cityCode}]}, an array
						// holding just this one favourite.
						JSONArray jsonArry = new JSONArray();
						JSONObject jsObject = new JSONObject();
						try {
							jsObject.put("phone", collect.getPhone());
							jsObject.put("lineId", collect.getLineId());
							jsObject.put("stopId", collect.getStopId());
							jsObject.put("cityCode", collect.getCityCode());
							jsonArry.put(jsObject);
							jObject.put("data", jsonArry);
							// The local row is removed only in onSuccess, so a failed request
							// keeps the favourite and only shows a failure toast.
							NetApi.deleteCollect(CollectActivity.this, jObject, new NetResponseListener(CollectActivity.this, false){
								
								@Override
								protected void onSuccess(NetResponseResult response) {
									listView.hiddenRightView(listView.mCurrentItemView);
									BusDbHelper.deleteSingleCollected(databaseHelper, collect);
									xLinstener.refresh();
									Toast.makeText(CollectActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								}

								@Override
								protected void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
									Toast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
									
								}
							});
						} catch (JSONException e) {
							// If building the JSON fails, no request is sent and the row stays.
							e.printStackTrace();
						}	

					}
					
				}
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemOnClick());
		// Created after the adapter exists because it takes the adapter, the handler and the
		// database helper; the delete callbacks above call its refresh.
		xLinstener = new CollectedXListViewLinstener(this, listView, adapter, mHandler, databaseHelper);
		listView.setXListViewListener(xLinstener);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloading on every resume picks up changes made on other screens, such as
		// RemindSettingsActivity.
		initData();
	}

	private User user;
	private String mPhone;
	private void initData() {
		databaseHelper = getDatabaseHelper();
		user = new SettingPreference(databaseHelper).getUser();
		// Favourites of a logged-out user are stored under phone "0", so an empty phone is mapped
		// to "0" before the query.
		mPhone = "".equals(user.getPhone()) ? "0":user.getPhone();
		List<BusLineCollected> list = BusDbHelper.queryaAllCollected(databaseHelper, CustomApplication.cityCode, "".equals(mPhone) ? "0":mPhone);
		//提醒个数
		if(ArrivalService.currentCounts <= 0){
			// With no active reminders counted, any favourite still flagged open is stale. Each
			// one is reset to false and saved, so its clock icon matches the service.
			for(int i=0;i<list.size();i++){
				BusLineCollected re = list.get(i);
					if(re != null && re.isOpenService()){
						re.setOpenService(false);
						BusDbHelper.updateCollect(databaseHelper, re);
					}			
			}
		}
		// Closes any row left swiped open before the data changes under it.
		listView.hiddenRightView(listView.mCurrentItemView);
		// The listener gets the current phone and list size before refresh runs, so the reload
		// uses fresh values.
		xLinstener.updateData(mPhone,list.size());
		xLinstener.refresh();
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * Re-reads the favourite from the database by line, stop, city and phone, and decides the
	 * current reminder state from that copy. An open reminder asks for confirmation before
	 * closing; a closed one opens straight away if the limit allows.
	 */
	public void handleDetail(final BusLineCollected collect,final ImageView imageView) {

		databaseHelper = getDatabaseHelper();
		final BusLineCollected collected = BusDbHelper.querySingleCollect(databaseHelper, collect.getLineId(), collect.getStopId(), perfer.getCityCode(),
				"".equals(perfer.getUser().getPhone()) ? "0":perfer.getUser().getPhone());
		if(collected.isOpenService()){
			//关闭服务
			CustomDialog.DialogListenerImpl impl = new CustomDialog.DialogListenerImpl() {
				
				@Override
				public void confirm() {
					// Notification keys are comma-separated: the notification id, then the line
					// id, then the stop id. For example, key "7,12,34" gives "1234"; if that
					// equals lineId+stopId, notification 7 is cancelled and the key is removed.
					for(Map.Entry<String, CustomeNotification> entry:Constant.noticeMap.entrySet()){
						
						String id=  entry.getKey().split(",")[1]+entry.getKey().split(",")[2];
						if(id.equals(collected.getLineId() + collected.getStopId())){
							NotificationManager notificationManger = (NotificationManager) CollectActivity.this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
							notificationManger.cancel(Integer.valueOf(entry.getKey().split(",")[0]));
							Constant.removeNoticeMap(entry.getKey());
						}
						
					}
					// The adapter's object is updated and saved, and the service is started with
					// it. The "remind" extra carries openService false here and true in the
					// opening path below.
					collect.setOpenService(false);
					BusDbHelper.updateCollect(databaseHelper, collect);	
					Intent intent = new Intent(CollectActivity.this,ArrivalService.class);
					intent.putExtra("remind", collect);
					startService(intent);
					imageView.setImageResource(R.drawable.clock_close);
					Toast.makeText(CollectActivity.this, "候车提醒已关闭", Toast.LENGTH_SHORT).show();
				}
			};
			Dialog dialog = new CustomDialog(CollectActivity.this, R.style.MyDialog, "确定要取消提醒吗？",impl);
			dialog.show();

		}else{
			// At most three reminders may run at once; with currentCounts at 3, a fourth is
			// refused.
			if(ArrivalService.currentCounts >= 3){
				Toast.makeText(CollectActivity.this, "最多允许开启三个提醒！", Toast.LENGTH_SHORT).show();
			}else{
				collect.setOpenService(true);
				BusDbHelper.updateCollect(databaseHelper, collect);	
				Intent intent = new Intent(CollectActivity.this,ArrivalService.class);
				intent.putExtra("remind", collect);
				startService(intent);
				imageView.setImageResource(R.drawable.clock_open);
				Toast.makeText(CollectActivity.this, "候车提醒开启", Toast.LENGTH_SHORT).show();
			}
		}
	}


	@SuppressLint("HandlerLeak") class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				loadingData.setVisibility(View.GONE);
				break;
			case FAIL:
				loadingData.setVisibility(View.GONE);
				break;
			case NOT_DATA:
				listView.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
				bottomImg.setVisibility(View.VISIBLE);
				loadingData.setVisibility(View.GONE);
				break;
			case HAS_DATA:
				listView.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
				bottomImg.setVisibility(View.GONE);
				loadingData.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Fetches the helper once and caches it in the shared field; synchronized so that two first
	 * calls cannot both fetch it.
	 */
	@Override
	public synchronized DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getHelper(this);
		}
		return databaseHelper;
	}

	class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			databaseHelper = getDatabaseHelper();
			List<BusLineCollected> list = adapter.getDataList();
			// The tap position is shifted down by one to skip the list's leading row. Position 0
			// is ignored, and position 1 maps to the first favourite.
			if(list != null && list.size() > 0 && arg2-1 >= 0 ){
				BusLineCollected collected =  adapter.getDataList().get(arg2-1);
				BusLine line = collected.getBusLine();
				BusUtil.queryCollected(CollectActivity.this,line,collected.getCurrentStopName(),collected.getJingdu(),collected.getWeidu(),databaseHelper);
				
	        }
			
		}
	}
}
