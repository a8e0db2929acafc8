/*
 * Custom two-button dialog with a transparent window background that shows the content text passed
 * in. The first button only cancels. The second cancels and then calls confirm on the
 * DialogListenerImpl, so the dialog is already closing when the callback runs.
 */
package com.pelbevo.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmefen.hdbus.R;

public class TitleDialog extends Dialog implements View.OnClickListener {

	private String content = null;
	private TextView contentText;
	private Button btn01;
	private Button btn02;
	
	private DialogListenerImpl impl;
	
	public TitleDialog(Context context, int theme, String content,DialogListenerImpl impl) {
		super(context, theme);
		this.content = content;
		this.impl = impl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_title_layout);
		// A transparent window background means only the layout's own background is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		initView();
	}
	
	
	public void initView(){
		btn01 = (Button) findViewById(R.id.dialog_btn01);
		btn01.setOnClickListener(this);
		btn02 = (Button) findViewById(R.id.dialog_btn02);
		btn02.setOnClickListener(this);
		contentText = (TextView) findViewById(R.id.dialog_content);
		contentText.setText(content);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn01:
			cancel();
			break;
		case R.id.dialog_btn02:
			cancel();
			// impl is called without a null check, so a listener must be passed in whenever this
			// button can be pressed.
			impl.confirm();
			break;
		default:
			break;
		}
	}
	
	public interface DialogListenerImpl{
		void confirm();
	}

}
