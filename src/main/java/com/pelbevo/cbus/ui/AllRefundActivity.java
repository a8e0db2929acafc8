/*
 * Shows the signed-in user's refund records in a list with no click handling. onCreate reads the
 * stored user and finds the views. initData then either shows the default image at once or sends
 * one request through NetApi.refundList. Unlike the order list, the success callback reads the raw
 * JSON itself and fills the list only when resultCode is the string "1". The title bar button and
 * the back key both return to UserInfoActivity with a fade.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.AllRefundListAdapter;
import com.pelbevo.cbus.entity.RefundEntity;
import com.pelbevo.cbus.entity.RefundItemEntity;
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
import org.json.JSONObject;

public class AllRefundActivity extends BaseActivity {

	private static final String TAG = "AllRefundActivity";

	private SettingPreference settingsPreference;

	private AllRefundListAdapter adapter;

	private ImageView imageView;

	private User user;

	private LinearLayout noData;

	private ListView listView;

	private List<RefundItemEntity> refundList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_refund_layout, true);
		setTitle("退款记录");
		settingsPreference = new SettingPreference(databaseHelper);
		user = settingsPreference.getUser();
		noData = (LinearLayout)findViewById(R.id.not_data);
		initListView();
		initData();
	}

	public void initListView () {
		listView = (ListView)findViewById(R.id.refund_listview_id);
		imageView = (ImageView)findViewById(R.id.refund_list_defult_image);
	}

	public void initData () {

		// With no stored user or an empty phone, no request is sent and only the default image is
		// shown.
		if (user == null || user.getPhone().equals("")) {
			imageView.setVisibility(View.VISIBLE);
			return;
		}

		String [][]params = {{"phone", user.getPhone()}, {"password", user.getPassword()}};

		LogBus.i(TAG, "phone = " + user.getPhone());

		NetApi.refundList(this, params,new NetResponseListener(this, false) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				String jsonString = response.getJsonStr();

				// A missing body shows the noData panel and a network-error toast.
				if (jsonString == null) {
					noData.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonString);
					// getString throws JSONException when resultCode is absent, which reaches the
					// catch below just as malformed JSON does.
					String resultCode = jsonObject.getString("resultCode");
					if (resultCode.equals("1")) {
						// ParseJSON.refundList parses the whole string a second time. refundList
						// and adapter are set together here, so the failure path can rely on
						// adapter whenever refundList is non-null.
						RefundEntity refundEntity = ParseJSON.refundList(jsonString);
						refundList = refundEntity.getOrderBackArray();
						imageView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter = new AllRefundListAdapter(AllRefundActivity.this, refundList);
						listView.setAdapter(adapter);
					} else {
						// Any other resultCode, for example "0", hides the list and shows the
						// default image.
						listView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					noData.setVisibility(View.VISIBLE);
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				if (content != null && !content.equals("")) {
					// This matches the order list's handling. The no-orders message empties
					// earlier rows, any other text is shown in a toast with the noData panel, and
					// null or empty text shows only the panel.
					if (content.contains("没有订单")) {
						if (refundList != null) {
							refundList.clear();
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

	@Override
	protected void handleTitleBarLeftButtonEvent() {
		super.handleTitleBarLeftButtonEvent();
		Intent intent = new Intent(this, UserInfoActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is consumed here: it opens UserInfoActivity, finishes this screen and
		// returns false. Every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void finish() {
		// Every close, including those from both back handlers, plays this fade.
		super.finish();
		overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
	}
}
