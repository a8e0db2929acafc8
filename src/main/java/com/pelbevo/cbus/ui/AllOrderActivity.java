/*
 * Shows the signed-in user's paid orders and opens the detail screen for a tapped one. onCreate
 * reads the stored user and wires up the views, then sends one request through
 * NetApi.alreadyPayOrder. Its callbacks either fill the list or switch to the empty or error view.
 * orderList and adapter are shared between those callbacks and the click listener. The title bar
 * button and the back key both return to UserInfoActivity.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.AllOrderListAdapter;
import com.pelbevo.cbus.entity.OrderArrayListEntity;
import com.pelbevo.cbus.entity.OrderListEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.List;

import org.json.JSONException;

public class AllOrderActivity extends BaseActivity {

	private static final String TAG = "AllOrderActivity";

	private SettingPreference settingsPreference;

	private User user;

	private ListView listView;

	private AllOrderListAdapter adapter;

	/**
	 * This is set only by a successful load, and always together with adapter, so a non-null
	 * orderList means adapter is non-null too.
	 */
	private List<OrderArrayListEntity> orderList;

	private LinearLayout noData;

	private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_order_layout, true);
        setTitle("已付款订单");
	    // databaseHelper comes from BaseActivity, which sets it up during super.onCreate.
	    settingsPreference = new SettingPreference(databaseHelper);
	    user = settingsPreference.getUser();
	    noData = (LinearLayout)findViewById(R.id.not_data);
	    // initListView must run first, because the response callbacks write to listView and
	    // imageView.
	    initListView();
	    initData();
    }

	public void initListView () {
		listView = (ListView)findViewById(R.id.order_listview_id);
		listView.setOnItemClickListener(new OnOrderItemListener());
		imageView = (ImageView)findViewById(R.id.order_list_defult_image);
	}

	public void initData () {
		// The credentials come from the stored user, and status is sent as the string "2".
		String [][]params = {{"phone", user.getPhone()}, {"password", user.getPassword()}, {"status", "2"}};

		LogBus.i(TAG, "phone = " + user.getPhone());

		NetApi.alreadyPayOrder(this, params,new NetResponseListener(this, false) {
			@Override
			protected void onSuccess(NetResponseResult result) {

				OrderListEntity orderlistEntity = null;

				try {
					// If parsing throws, the trace is printed and orderlistEntity stays null, so
					// the code falls into the empty branch below.
					orderlistEntity = ParseJSON.orderList( result.getDataJSONObject() );
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A null entity, a null array or zero orders each show the default image and leave
				// the list untouched.
				if (!(orderlistEntity != null && orderlistEntity.getOrderArray() != null
						&& orderlistEntity.getOrderArray().size() > 0)) {

					imageView.setVisibility(View.VISIBLE);
					return;
				}

				imageView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Each success replaces the list and builds a new adapter instead of updating the
				// old one.
				orderList = orderlistEntity.getOrderArray();
				adapter = new AllOrderListAdapter(AllOrderActivity.this, orderList);
				listView.setAdapter(adapter);
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				if (content != null && !content.equals("")) {
					// A message containing this text means there are no orders, so earlier rows
					// are cleared and the default image is shown. Any other text is shown in a
					// toast along with the noData panel. Null or empty text shows only the panel.
					if (content.contains("没有订单")) {
						if (orderList != null) {
							orderList.clear();
							adapter.notifyDataSetChanged();
						}
						imageView.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
						noData.setVisibility(View.VISIBLE);
					}
				} else {
					noData.setVisibility(View.VISIBLE);
				}
				super.onFailure(error, content);
			}

		});
	}

	// 订单列表点击事件
	private class OnOrderItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			if (user == null) {
				return;
			}

			Intent intent = new Intent(AllOrderActivity.this, OrderDetailActivity.class);
			// position indexes orderList directly, which works because the adapter was built from
			// that same list.
			intent.putExtra("orderId", orderList.get(position).getOrderId());
			intent.putExtra("phone", user.getPhone());
			intent.putExtra("password", user.getPassword());
			intent.putExtra("type", OrderDetailActivity.FROM_ORDER_LIST);
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
	}

	@Override
	protected void handleTitleBarLeftButtonEvent() {
		super.handleTitleBarLeftButtonEvent();
		Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here: it opens UserInfoActivity, finishes this screen and
		// returns false. Every other key goes to the base class.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent intent = new Intent(AllOrderActivity.this, UserInfoActivity.class);
			startActivity(intent);
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
