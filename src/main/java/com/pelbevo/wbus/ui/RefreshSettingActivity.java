/*
 * Lets the user pick how line data refreshes: manually, or automatically every ten or fifteen
 * seconds. Each option row carries its value (0, 10 or 15) as its view tag. A click saves that
 * value through SettingPreference and shows only that row's check image. On creation the stored
 * value is read back, so initView must run before initData.
 */
package com.pelbevo.wbus.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelbevo.wbus.database.SettingPreference;
import com.calmefen.hdbus.R;

public class RefreshSettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout autoText10;//十秒
	private RelativeLayout autoText15;//十五秒
	private RelativeLayout manualText;//手动

	private ImageView autoImage10;
	private ImageView autoImage15;
	private ImageView manualImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_setting_layout, true);
		setTitle("设置");
		initView();
		initData();
	}

	public void initView() {
		manualText = (RelativeLayout) findViewById(R.id.set_manual);
		// The tag is the value saved on click; onClick casts it back to Integer, so every row
		// wired to this listener needs an integer tag.
		manualText.setTag(0);
		manualText.setOnClickListener(this);

		autoText10 = (RelativeLayout) findViewById(R.id.set_auto_10);
		autoText10.setTag(10);
		autoText10.setOnClickListener(this);

		autoText15 = (RelativeLayout) findViewById(R.id.set_auto_15);
		autoText15.setTag(15);
		autoText15.setOnClickListener(this);

		manualImage = (ImageView) findViewById(R.id.set_manual_image);
		autoImage10 = (ImageView) findViewById(R.id.set_auto_10_image);
		autoImage15 = (ImageView) findViewById(R.id.set_auto_15_image);
	}

	public void initData() {
		// displayStyle uses the image fields, so this only works after initView has filled them.
		displayStyle(new SettingPreference(databaseHelper).getAutoSetting());
	}

	@Override
	public void onClick(View v) {
		int type = (Integer) v.getTag();
		// Saves first and then redraws, so what is shown always matches the value just stored.
		new SettingPreference(databaseHelper).autoSetting(type);
		displayStyle(type);
	}

	/**
	 * Only 0, 10 and 15 are handled. Any other value changes nothing and leaves the images as they
	 * were, which on first display means their layout defaults.
	 */
	public void displayStyle(int type) {
		if (type == 0) {
			manualImage.setVisibility(View.VISIBLE);
			autoImage10.setVisibility(View.GONE);
			autoImage15.setVisibility(View.GONE);
		} else if (type == 10) {
			manualImage.setVisibility(View.GONE);
			autoImage10.setVisibility(View.VISIBLE);
			autoImage15.setVisibility(View.GONE);
		} else if (type == 15) {
			manualImage.setVisibility(View.GONE);
			autoImage10.setVisibility(View.GONE);
			autoImage15.setVisibility(View.VISIBLE);
		}
	}

}
