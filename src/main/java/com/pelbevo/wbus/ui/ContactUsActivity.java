/*
 * Shows a contact screen whose phone entry opens the dialer with a number filled in and whose
 * underlined email entry opens a mail composer with a preset subject. Both views share one
 * SendEmail listener, which branches on the id of the clicked view.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmefen.hdbus.R;

/**
 * 联系我们
 * 
 */
public class ContactUsActivity extends BaseActivity{

	private TextView emailTextView;
	private TextView phoneTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_contact, true);
		setTitle(true, "联系我们");
		initView();
	}
	
	public void initView() {
		phoneTextView = (TextView) findViewById(R.id.phone_textview);
		emailTextView = (TextView) findViewById(R.id.email_textview);
		
		emailTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		emailTextView.setOnClickListener(new SendEmail());
		phoneTextView.setOnClickListener(new SendEmail());
	}
	
	/**
	 * Closes the screen. Its public void(View) signature is the form an XML onClick handler needs.
	 */
	public void doFinish(View view) {
		finish();
	}
	
	private class SendEmail implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.phone_textview:
				// ACTION_DIAL only opens the dialer with the number filled in, and the user still
				// places the call.
				Intent DialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+"000-0000000")); 
				DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(DialIntent); 
				break;
			case R.id.email_textview:
				Uri uri = Uri.parse("mailto:contact@mail.example");
				// SENDTO with a mailto URI limits the chooser to mail apps. The same address is
				// also added as CC, and the body starts empty.
				Intent email = new Intent(Intent.ACTION_SENDTO, uri);
				String[] emailReciver = new String[]{"contact@mail.example"};
				String emailSubject = "关于广告投放申请";
				email.putExtra(Intent.EXTRA_CC, emailReciver);
				email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
				email.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
				break;
			}
		}
	}
	
}
