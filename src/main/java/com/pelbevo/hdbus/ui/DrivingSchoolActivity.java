package com.pelbevo.hdbus.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 驾校信息：名称、地址、电话、简介，点电话拨号
 */
public class DrivingSchoolActivity extends BaseActivity {

	private LinearLayout schoolLinear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_school_layout, true);
		setTitle("驾校信息");
		schoolLinear = (LinearLayout) findViewById(R.id.inside_scrollView_linear);
		loadData();
	}

	private void loadData() {
		NetApi.getDrivingSchoolInfo(this, new NetResponseListener(this) {
			@Override
			protected void onSuccess(NetResponseResult result) {
				JSONArray array = result.getDataJSONArray();
				if (array == null || array.length() == 0) {
					showEmpty();
					return;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					if (json != null) {
						addSchool(json.optString("name"), json.optString("address"),
								json.optString("phone"), json.optString("des"));
					}
				}
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				showEmpty();
			}
		});
	}

	private void showEmpty() {
		TextView empty = new TextView(this);
		empty.setText("暂无驾校信息");
		empty.setPadding(20, 20, 20, 20);
		schoolLinear.addView(empty);
	}

	private void addSchool(String name, String address, final String phone, String des) {
		View view = inflater.inflate(R.layout.adapter_driving_school_item, schoolLinear, false);
		((TextView) view.findViewById(R.id.name)).setText(name);
		((TextView) view.findViewById(R.id.driving_school_address)).setText(address);
		TextView phoneText = (TextView) view.findViewById(R.id.driving_school_phone);
		phoneText.setText(phone);
		phoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
		((TextView) view.findViewById(R.id.driving_school_des)).setText(des);
		schoolLinear.addView(view);
	}

}
