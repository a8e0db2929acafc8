/*
 * Shows a one-button hint dialog with its own layout and a given message, and forwards the button
 * click to a HintSingleOnClickListener. Views are bound in onCreate, so setTitle must wait until
 * the dialog has been created.
 */
package com.pelbevo.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmefen.hdbus.R;

public class HintSingleDialog extends Dialog implements View.OnClickListener {

	private HintSingleOnClickListener listener;
	private Button okBtn;
	private TextView titleText;
	private TextView contentText;
	private String content;

	public HintSingleDialog(Context context, int theme, HintSingleOnClickListener listener, String content) {
		super(context, theme);
		this.listener = listener;
		// content is kept until onCreate writes it into the layout.
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_single_layout);

		// The transparent background leaves only the layout visible, without the default window
		// frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Outside taps are ignored, while the back key can still cancel.
		setCanceledOnTouchOutside(false);
		initView();
	}

	public void initView() {
		okBtn = (Button) findViewById(R.id.dialog_button_ok);
		titleText = (TextView) findViewById(R.id.dialog_title);
		contentText = (TextView) findViewById(R.id.dialog_content);
		contentText.setText(content);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener receives the button view and must close the dialog itself if needed.
		listener.OnClick(v);
	}
	/**
	 * Sets the layout's title text, not the window title; calling it before onCreate finds
	 * titleText null.
	 */
	public void setTitle(CharSequence title){
		titleText.setText(title);
	}

	public interface HintSingleOnClickListener {
		void OnClick(View v);
	}
}
