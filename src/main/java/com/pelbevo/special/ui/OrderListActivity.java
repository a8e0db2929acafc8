/*
 * Shows the signed-in user's special orders in a list with pull-to-refresh and load-more.
 * XListViewListener sends the requests with the user's phone and password, and its parserData hook
 * turns each JSON array into OrderInfo rows for OrderListAdapter. Tapping an order opens
 * SpecialOrderDetailActivity for a result. A returned SPECIAL_ORDERLIST_REFRESH code calls refresh
 * again.
 */
package com.pelbevo.special.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelbevo.core.widget.XListView;
import com.pelbevo.special.adapter.OrderListAdapter;
import com.pelbevo.special.manager.SpecialConstant;
import com.pelbevo.special.model.OrderInfo;
import com.pelbevo.wbus.listener.XListViewListener;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {

	/** 订单信息列表 */
	private XListView listView;
	/** 数据为空视图 */
	private LinearLayout noData;

	/** listView内容更新处理 */
	private XListViewListener<OrderInfo> xListViewListener;
	private User user;
	private OrderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_orderlist_layout, true);
		setTitle("我的订单");
		// The user comes from the preference held by BaseActivity; its phone and password are the
		// parameters of each refresh.
		user = preference.getUser();
		listView = (XListView) findViewById(R.id.xListView);
		noData = (LinearLayout) findViewById(R.id.not_data);

		listView.setOnItemClickListener(new ListItemOnClick());

		adapter = new OrderListAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The listener is given the view, the adapter and the request address; the overridden
		// parserData and failNotifi below are its hooks for parsing and failure.
		xListViewListener = new XListViewListener<OrderInfo>(this, listView,
				adapter, "http://orders.example/dzzcjson/getMyRequire.do?", "") {

			@Override
			protected List<OrderInfo> parserData(JSONArray obj)
					throws JSONException {

				List<OrderInfo> datas = new ArrayList<OrderInfo>();
				for (int i = 0; i < obj.length(); i++) {
					// Each array element maps to one OrderInfo; optString gives "" for a missing
					// key, so a missing field does not throw.
					JSONObject orderObj = obj.getJSONObject(i);
					OrderInfo taxiOrder = new OrderInfo();
					taxiOrder.setId(orderObj.optString("requireId"));
					taxiOrder.setUseCarDate(orderObj.optString("departDate"));
					taxiOrder
							.setRadingNum(orderObj.optString("departPassenger"));
					taxiOrder.setStartAddress(orderObj.optString("departPlace"));
					taxiOrder.setOrderState(orderObj.optString("requireStatus"));
					taxiOrder.setStateName(orderObj.optString("stateName"));
					datas.add(taxiOrder);
				}
				// The no-data view shows only when this page is empty and the adapter holds no
				// rows yet, so an empty later page keeps earlier orders visible.
				displayNoDate((datas == null || datas.size() <= 0) && adapter.getCount() <= 0);
				return datas;
			}

			@Override
			protected void failNotifi(Throwable error, String content) {
				// On failure rows already loaded stay visible; with none, the no-data view shows.
				displayNoDate(adapter.getCount() <= 0);
			}

		};
		listView.setXListViewListener(xListViewListener);
		xListViewListener.refresh(new String[][] {
				{ "phone", user.getPhone() },
				{ "password", user.getPassword() } });
	}

	private void displayNoDate(boolean isNoDate) {
		if (isNoDate) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child returning SPECIAL_ORDERLIST_REFRESH, as CommentActivity does after a successful
		// submit, makes the list refresh with the same credentials.
		if (resultCode == SpecialConstant.SPECIAL_ORDERLIST_REFRESH) {
			xListViewListener.refresh(new String[][] {
					{ "phone", user.getPhone() },
					{ "password", user.getPassword() } });
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions for which getClickedItem returns null are ignored.
			if (adapter.getClickedItem(position) != null) {
				Intent it = new Intent(OrderListActivity.this,
						SpecialOrderDetailActivity.class);
				it.putExtra("orderId", ((OrderInfo) adapter.getClickedItem(position)).getId());
				// Request code 1 is not checked in onActivityResult; only the result code decides
				// a reload.
				startActivityForResult(it, 1);
			}
		}
	};
}
