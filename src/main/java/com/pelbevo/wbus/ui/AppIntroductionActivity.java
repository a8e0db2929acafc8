/*
 * Shows the app introduction page with the version number from CustomApplication, under a title
 * bar with a back button.
 */
package com.pelbevo.wbus.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevo.wbus.application.CustomApplication;
import com.calmefen.hdbus.R;

public class AppIntroductionActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about, true);
		setTitle(true, "应用简介"); 
		((TextView)findViewById(R.id.version_text)).setText("版本号："+CustomApplication.sharedApp().appVersion);
	}
	
	/**
	 * Closes the screen. It takes a View so its signature fits a click-handler method.
	 */
	public void doFinish(View view){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
	
}
