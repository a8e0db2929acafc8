/*
 * Shows the user's unpaid orders, meaning those with status "1", for the user stored in local
 * settings. Each onStart requests the list again through the network API. The response controls
 * which is visible: the order list with a fresh adapter, or the default image or no-data view when
 * there are no orders or the request fails. Back and the title button both open the user info
 * screen and finish, and finish adds a slide/alpha transition.
 */
package com.pelbevo.cbus.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.UserOrderTimeAdapter;
import com.pelbevo.cbus.entity.OrderArrayListEntity;
import com.pelbevo.cbus.entity.OrderListEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.Tools;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.List;

import org.json.JSONException;

public class PaymentActivity extends BaseActivity {
	private static final int PLUGIN_NEED_UPGRADE = 2;
	private static final int PLUGIN_NOT_INSTALLED = -1;

	private Dialog installDialog;
	private boolean isQuiltly;
	private static final String TAG = "PaymentActivity";
	/**
	 * The list view belonging to this activity instance.
	 */
	private ListView listView;
	private User user;
	private List<OrderArrayListEntity> list = null;
	private UserOrderTimeAdapter adapter;
	private LinearLayout noData;
	private SettingPreference settingsPreference;
	private ImageView imageView;
	private Dialog errorDialog, singleDialog;
	private String strResult;
	private String R_SUCCESS = "success", R_FAIL = "fail", R_CANCEL = "cancel";

	private Handler mHandler = null;
	private ProgressDialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_layout, true);
		setTitle(true, "待支付订单");
		settingsPreference = new SettingPreference(this.databaseHelper);
		this.user = settingsPreference.getUser();
		noData = (LinearLayout) findViewById(R.id.not_data);
		initView();

	}

	public void initView() {
		listView = (ListView) findViewById(R.id.user_oder_list);
		imageView = (ImageView) findViewById(R.id.pay_defult_image);
	}

	public void initData() {
		// Request parameters are name/value pairs. Status "1" limits the result to orders awaiting
		// payment.
		String params[][] = { { "phone", user.getPhone() },
				{ "password", user.getPassword() }, { "status", "1" } };
		// A copy used only for logging, with the password value replaced by asterisks. The phone
		// and status entries are kept.
		String logParams[][] = { params[0], { "password", "***" }, params[2] };
		LogBus.i(TAG, "orderList@params = " + Tools.arrayToString(logParams));
		NetApi.orderList(this, params, new NetResponseListener(
				PaymentActivity.this, isQuiltly) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				OrderListEntity entity = null;
				try {
					entity = ParseJSON.orderList(response.getDataJSONObject());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A parse failure is caught and leaves entity null, which shows the default image
				// the same way an empty order list does.
				if (entity != null) {
					list = entity.getOrderArray();
					if ((list != null) && list.size() != 0) {
						imageView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter = new UserOrderTimeAdapter(getContext(), user,
								list, mLoadingDialog, mHandler);
						listView.setAdapter(adapter);
					} else {
						imageView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} else {
					imageView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

			}

			@Override
			protected void onFailure(Throwable error, String content) {
				// An empty or null failure message shows the no-data layout. A message containing
				// the no-orders text instead clears any earlier list and refreshes the adapter, so
				// stale orders disappear.
				if (content == null || content.equals("")) {
					noData.setVisibility(View.VISIBLE);
				} else {
					if (content.contains("没有订单")) {
						if (list != null) {
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						imageView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
						noData.setVisibility(View.VISIBLE);
					}

				}
				super.onFailure(error, content);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Orders are reloaded every time the screen becomes visible, including on return from
		// another screen, so paid orders drop off the list.
		isQuiltly = false;
		initData();
	}

	@Override
	protected void handleTitleBarLeftButtonEvent() {
		super.handleTitleBarLeftButtonEvent();
		// Leaving always goes to the user info screen instead of just popping this activity.
		Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	} 

	@Override
	public void finish() {
		// Every finish path, including both back routes above, uses the same exit animation.
		super.finish();
		overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
	}

}
