/*
 * Shows a two-button hint dialog with its own layout and a given message, and passes every button
 * click to a HintOnClickListener. Views are looked up in onCreate, so setTitle works only once the
 * dialog has been created, for example after show().
 */
package com.pelbevo.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmefen.hdbus.R;

public class HintDialog extends Dialog implements View.OnClickListener {

	private HintOnClickListener listener;
	private Button okBtn;
	private Button cancelBtn;
	private TextView titleText;
	private TextView contentText;
	private String content;

	public HintDialog(Context context, int theme, HintOnClickListener listener, String content) {
		super(context, theme);
		this.listener = listener;
		// content is kept until onCreate copies it into the layout.
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_hint_layout);

		// The transparent background replaces the default window frame, so only the layout is
		// drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Outside taps are ignored; the back key can still cancel, since cancelable keeps its
		// default.
		setCanceledOnTouchOutside(false);
		initView();
	}

	public void initView() {
		okBtn = (Button) findViewById(R.id.dialog_button_ok);
		cancelBtn = (Button) findViewById(R.id.dialog_button_cancel);
		titleText = (TextView) findViewById(R.id.dialog_title);
		contentText = (TextView) findViewById(R.id.dialog_content);
		contentText.setText(content);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons land here; the listener tells them apart by v's id and must dismiss the
		// dialog itself if that is wanted.
		listener.OnClick(v);
	}

	/**
	 * Overrides Dialog.setTitle to fill the layout's title text instead of the window title;
	 * titleText is null before onCreate.
	 */
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public interface HintOnClickListener {
		void OnClick(View v);
	}
}
