/*
 * Lists three customer-service numbers; tapping one opens the phone dialer with that number filled
 * in. Leaving the screen plays a fade animation.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * 客服电话
 * 
 */
public class ContactUsActivity extends BaseActivity {
	/** * 拨打客服电话 */
	private TextView phone1TextView, phone2TextView, phone3TextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cus_contact, true);

		setTitle("联系我们");
		initView();
	}

	/** * 初始化view */
	public void initView() {
		phone1TextView = (TextView) findViewById(R.id.phone1_textview);
		// Each TextView gets its own Send instance, and Send picks the number by the clicked
		// view's id.
		phone1TextView.setOnClickListener(new Send());
		phone2TextView = (TextView) findViewById(R.id.phone2_textview);
		phone2TextView.setOnClickListener(new Send());
		phone3TextView = (TextView) findViewById(R.id.phone3_textview);
		phone3TextView.setOnClickListener(new Send());
	}

	/**
	 * 点击事件类
	 */
	private class Send implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone2_textview:
				// ACTION_DIAL only fills in the dialer; the user still places the call there.
				Intent DialIntent2 = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:000-00000002"));
				// NEW_TASK lets the dialer start in its own task.
				DialIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(DialIntent2);
				break;
			case R.id.phone3_textview:
				Intent DialIntent3 = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:000-00000003"));
				DialIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(DialIntent3);
				break;
			case R.id.phone1_textview:
				Intent DialIntent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:00000000001"));
				DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(DialIntent);
				break;
			}

		}

	}

	public void doFinish(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Placed after super.finish so every exit, including doFinish, uses these animations.
		overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
	}
}
