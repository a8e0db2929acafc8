/*
 * Shows the stored user's travel orders in a pull-to-refresh list, or a login prompt when there is
 * no user or the user's phone is empty. Each onStart reads the user again from preferences and
 * calls initData. initData either shows the login prompt or, the first time after the view is
 * created, builds the adapter and the paging listener. onStart then asks that listener to refresh
 * using the user's phone and password. The isLoadListView flag is reset only when the view is
 * created, so later starts skip the setup but still refresh. Parsed pages and failures decide
 * whether the no-data panel replaces the list.
 */
package com.pelbevo.travel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.widget.XListView;
import com.pelbevo.travel.adapter.TravelOrderAdapter;
import com.pelbevo.travel.model.TravelOrderInfo;
import com.pelbevo.travel.ui.TravelOrderDetailActivity;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.pelbevo.wbus.listener.XListViewListener;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.LoginActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表
 */
public class TravelOrderListFragment extends BaseFragment {
	private XListView listView;
	private TravelOrderAdapter adapter;
	private User user;
	private LinearLayout noData;
	private Context mAppContext;
	// 标志着 详情界面 返回后，不再加载ListView
	private boolean isLoadListView;

	private LinearLayout goLoginLinear;

	private XListViewListener<TravelOrderInfo> xListViewListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getViews(inflater, R.layout.activity_travel_order,
				container, false, true);
		// 设置标题
		setTitle(true, "我的订单");
		mAppContext = getActivity();
		listView = (XListView) view.findViewById(R.id.xListView);
		noData = (LinearLayout) view.findViewById(R.id.not_data);
		goLoginLinear = (LinearLayout) view.findViewById(R.id.go_login_linear);

		// Reset here so that a newly created view gets its own adapter and listener on the next
		// onStart.
		isLoadListView = false;
		return view;
	}

	private void initData() {
		// A user whose phone is the empty string is treated the same as no user.
		if (user == null || user.getPhone().equals("")) {
			// 没有登录
			listView.setVisibility(View.GONE);
			goLoginLinear.setVisibility(View.VISIBLE);
			goLoginLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(mAppContext,
							LoginActivity.class);
					userIntent.putExtra("flag", "travel_login");
					// Opens login for a result with request code 1; when the fragment starts
					// again, onStart reads the user again and shows the list if a user with a
					// phone is now stored.
					startActivityForResult(userIntent, 1);
				}
			});
		} else {
			// Setup runs once per view; later calls keep the existing adapter and listener, and
			// the refresh in onStart reloads their data.
			if (isLoadListView == false) {
				LogBus.e("------LoadListView------", "------LoadListView------");
				listView.setVisibility(View.VISIBLE);
				goLoginLinear.setVisibility(View.GONE);
				isLoadListView = true;

				listView.setOnItemClickListener(new ListItemOnClick());

				adapter = new TravelOrderAdapter(mAppContext);

				listView.setAdapter(adapter);

				// Both pull directions are turned on, and the listener created next handles them
				// against the given address.
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(true);
				// 监听器
				xListViewListener = new XListViewListener<TravelOrderInfo>(
						mAppContext, listView, adapter,
						"https://api.example/lxs/json/myOrder.do?", "") {
					@Override
					protected List<TravelOrderInfo> parserData(JSONArray array)
							throws JSONException {
						// Each JSON order becomes one TravelOrderInfo; optString returns an empty
						// string for a missing field instead of throwing.
						List<TravelOrderInfo> list = new ArrayList<TravelOrderInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							TravelOrderInfo orderEntity = new TravelOrderInfo();

							orderEntity.setOrderID(object.optString("id"));
							orderEntity.setStartDate(object
									.optString("orderDate"));
							orderEntity.setTicketNum(object.optString("num"));
							orderEntity.setLineName(object
									.optString("lineName"));
							orderEntity.setOrderState(object
									.optString("status"));

							list.add(orderEntity);
						}
						// An empty page switches to the no-data view only while the adapter
						// holds no orders, so an empty later page keeps the list shown.
						displayNoDate(((list == null) || (list.size() <= 0))
								&& (adapter.getCount() <= 0));
						return list;
					}

					@Override
					protected void failNotifi(Throwable error, String content) {
						// A request failure is shown as no data, with no message, only if no
						// orders are listed.
						displayNoDate(adapter.getCount() <= 0);
					}
				};
				listView.setXListViewListener(xListViewListener);
			}
		}
	}

	/**
	 * Shows either the list or the no-data panel, never both; passing true hides the list.
	 */
	private void displayNoDate(boolean isNotData) {
		if (isNotData == true) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}

	// ListView内部条目点击事件
	class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tap is ignored when the adapter returns null for that position.
			if (adapter.getClickedItem(position) != null) {
				Intent intent = new Intent(mAppContext,
						TravelOrderDetailActivity.class);
				intent.putExtra("orderId",
						adapter.getClickedItem(position).getOrderID());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// preference comes from BaseFragment; the user is read again on every start, so a login
		// made in the meantime is picked up.
		user = preference.getUser();

		initData();

		// This is the same test as in initData, so xListViewListener has already been built by the
		// time refresh is called.
		if ((user != null) && (!user.getPhone().equals(""))) {
			// 重新获取所有订单信息 OnStart()在OnCreateView()之后执行
			xListViewListener.refresh(new String[][] {
					{ "phone", user.getPhone() },
					{ "password", user.getPassword() } });
		}

	}

}
