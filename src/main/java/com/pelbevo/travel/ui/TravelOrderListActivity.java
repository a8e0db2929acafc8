/*
 * Lists the user's travel orders in a list that supports pull to refresh and loading more pages.
 * When no user with a phone number is stored, it shows a login prompt instead. initData picks
 * between the two. In the logged-in case it builds an adapter and an XListViewListener whose
 * parserData turns each JSON page into TravelOrderInfo rows and switches the no-data view. onStart
 * refreshes with the user's credentials each time the screen becomes visible. Tapping a row opens
 * the detail screen for that order and finishes this one.
 */
package com.pelbevo.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelbevo.core.widget.XListView;
import com.pelbevo.travel.adapter.TravelOrderAdapter;
import com.pelbevo.travel.model.TravelOrderInfo;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.listener.XListViewListener;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MainActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class TravelOrderListActivity extends BaseActivity {
	/**
	 * Read in onCreate and again after login; a null user or an empty phone is treated as logged
	 * out.
	 */
	private User user;
	private XListView listView;
	private LinearLayout noData, goLoginLinear;
	private TravelOrderAdapter adapter;

	/**
	 * Created only in the logged-in branch of initData, so it stays null while logged out.
	 */
	private XListViewListener<TravelOrderInfo> xListViewListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlistview, true);
		setTitle("我的订单");

		user = preference.getUser();

		listView = (XListView) findViewById(R.id.xListView);
		noData = (LinearLayout) findViewById(R.id.not_data);
		goLoginLinear = (LinearLayout) findViewById(R.id.go_login_linear);
		
		initData();
	}

	private void initData() {
		// The short-circuit means getPhone() is only called on a non-null user.
		if (user == null || user.getPhone().equals("")) {
			listView.setVisibility(View.GONE);
			goLoginLinear.setVisibility(View.VISIBLE);
			goLoginLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(TravelOrderListActivity.this, LoginActivity.class);
					userIntent.putExtra("flag", "travel_login");
					// The result code, not request code 1, decides what happens on return; see
					// onActivityResult.
					startActivityForResult(userIntent, 1);
				}
			});
		} else {
			listView.setVisibility(View.VISIBLE);
			goLoginLinear.setVisibility(View.GONE);
			listView.setOnItemClickListener(new ListItemOnClick()); 
			adapter = new TravelOrderAdapter(TravelOrderListActivity.this);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);

			String url = "https://dz.transit.example/lxs/json/myOrder.do?";
			xListViewListener = new XListViewListener<TravelOrderInfo>(this,listView, adapter, url, "") {

				@Override
				protected List<TravelOrderInfo> parserData(JSONArray array) throws JSONException {
					List<TravelOrderInfo> dataList = new ArrayList<TravelOrderInfo>();
					JSONObject jsonObj;
					TravelOrderInfo orderEntity ;
					// Each element maps five fields with optString, so a missing key becomes an
					// empty string instead of throwing; the order date is stored as the start
					// date.
					for (int i = 0; i < array.length(); i++) {
						jsonObj = array.getJSONObject(i);
						orderEntity = new TravelOrderInfo();
						orderEntity.setOrderID(jsonObj.optString("id"));
						orderEntity.setStartDate(jsonObj.optString("orderDate"));
						orderEntity.setTicketNum(jsonObj.optString("num"));
						orderEntity.setLineName(jsonObj.optString("lineName"));
						orderEntity.setOrderState(jsonObj.optString("status"));

						dataList.add(orderEntity);
					}
					// dataList is never null here, so only an empty page with nothing listed yet
					// switches to the no-data view.
					displayNoDate((dataList == null || dataList.size() <= 0) && adapter.getCount() <= 0);
					return dataList;
				}

				// A load failure shows the no-data view only if no rows are listed.
				protected void failNotifi(Throwable error, String content) {
					displayNoDate(adapter.getCount() <= 0);
				};
			};
			listView.setXListViewListener(xListViewListener);
		}

	}

	/**
	 * true shows the no-data view in place of the list; false shows the list again.
	 */
	private void displayNoDate(boolean flag) {
		if (flag) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// the list is only set up for a logged-in user
		if (xListViewListener != null) {
			xListViewListener.refresh(new String[][] {{ "phone", user.getPhone() }, { "password", user.getPassword()} });
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login (Constant.TRAVEL_LOGIN) rebuilds the screen, after rereading
		// the user from preference.getUser().
		if(Constant.TRAVEL_LOGIN == resultCode){
			user = preference.getUser();
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void handleTitleBarLeftButtonEvent() {
		super.handleTitleBarLeftButtonEvent();
		Intent intent = new Intent(this, MainActivity.class);
		// Left title button and back key both open MainActivity with flag "dz" and finish this
		// screen.
		intent.putExtra("flag", "dz");
		startActivity(intent);
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent(this, MainActivity.class);
    		intent.putExtra("flag", "dz");
    		startActivity(intent);
    		finish();
        } else {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	class ListItemOnClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A null item from the adapter makes the tap do nothing.
			if (adapter.getClickedItem(position) != null) {
				Intent intent = new Intent(TravelOrderListActivity.this,TravelOrderDetailActivity.class);
				intent.putExtra("orderId", ((TravelOrderInfo) adapter.getClickedItem(position)).getOrderID());
				startActivity(intent);
				// This list is finished; the detail screen opens TravelMainActivity itself when
				// the user leaves it.
				finish();
			}
		}
		
	}

}
