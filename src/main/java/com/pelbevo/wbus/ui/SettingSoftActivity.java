/*
 * A settings menu with two rows: one opens RefreshSettingActivity, the other runs the update check
 * in the shared utility.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelbevo.core.util.UmengUtil;
import com.calmefen.hdbus.R;

/**
 * 软件设置：刷新设置、检查更新
 */
public class SettingSoftActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_softset, true);
		setTitle("软件设置");
		findViewById(R.id.toSetting).setOnClickListener(this);
		findViewById(R.id.toUpdate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id; only these two views register this listener.
		switch (v.getId()) {
		case R.id.toSetting:
			Intent intent = new Intent(this, RefreshSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.toUpdate:
			UmengUtil.toUpdate(this);
			break;
		}
	}

}
