/*
 * Shows the about screen: the app version and five tappable rows. Each row's click reaches
 * onClick, which picks a helper by view id; the helpers open feedback, a web page, a share
 * chooser, the app introduction or the contact screen. The layout goes through BaseActivity's
 * wrapped setContentView, which builds the title bar, so setTitle has to follow it.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevo.core.util.UmengUtil;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.model.AccessCooperate;
import com.calmefen.hdbus.R;

public class AboutWbusActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing true adds the divider under the title bar. This call must come before setTitle,
		// because the title views are found here; before that, setTitle only stores the text.
		setContentView(R.layout.activity_about_wbus_layout,true);
		setTitle(true, "关于邯郸交通");
		
		// All five rows share this activity as their listener, and onClick tells them apart by
		// view id.
		findViewById(R.id.toFeedback).setOnClickListener(this);
		findViewById(R.id.toJoin).setOnClickListener(this);
		findViewById(R.id.toShare).setOnClickListener(this);
		findViewById(R.id.toContact).setOnClickListener(this);
		findViewById(R.id.toAppliaction).setOnClickListener(this);
		
		((TextView)findViewById(R.id.version_text)).setText("Android "+CustomApplication.sharedApp().appVersion+"版");
	}


	public void toFeedback(){
		UmengUtil.toReport(this);
	}

	
	public void toJoin(){
		// The web view screen reads its page from the "access" extra, given as a name, a link and
		// an empty param. putExtra only accepts this object because AccessCooperate is
		// Serializable or Parcelable.
		AccessCooperate access = new AccessCooperate();
		access.setName("联系我们");
		access.setLink("http://www.vendor.example/jobs/");
		access.setParam("");
		Intent mIntent = new Intent(this,MyLifeWebViewActivity.class);
		mIntent.putExtra("access", access);
		startActivity(mIntent);
	}
	
	public void toShare(){
		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "最快最精准的公交出行神器，实时查询公交位置 。下载地址： http://download.transit.example/wxDownLoad.do");
		// NEW_TASK is set on the inner send intent, which the chooser wraps and forwards to the
		// app the user picks.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享到"));
	}
	
	
	public void toAppliaction(){
		Intent intent = new Intent(this, AppIntroductionActivity.class);
		startActivity(intent);
	}
	
	
	public void toContact(){
		Intent intent = new Intent(this, ContactUsActivity.class);
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		// Views whose id is not listed here are ignored.
		switch(v.getId()){
		case R.id.toShare:
			this.toShare();
			break;
		case R.id.toFeedback:
			this.toFeedback();
			break;
		case R.id.toAppliaction:
			this.toAppliaction();
			break;
		case R.id.toContact:
			this.toContact();
			break;
		case R.id.toJoin:
			this.toJoin();
			break;
		}
	}
	
	
}
