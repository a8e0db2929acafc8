/*
 * A LoadingDialog made and shown through the static show methods; onCreate puts in the
 * layout_waiting layout and sets its text view to the given title.
 */
package com.pelbevo.core.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calmefen.hdbus.R;

/**
 * 等待框：全屏不透明度极低的遮罩(LoadingDialog)上显示进度圈和提示文字。
 */
public class DialogWaiting extends LoadingDialog {

	/** 提示文字，null时用默认的"请稍候" */
	private String title;

	private DialogWaiting(Context context, String title) {
		super(context);
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 用自己的布局代替LoadingDialog的load_layout
		setContentView(R.layout.layout_waiting);
		// A null title leaves the layout's own text in place.
		if (title != null) {
			((TextView) findViewById(R.id.loading_text)).setText(title);
		}
	}

	public static DialogWaiting show(Context context) {
		return show(context, null);
	}

	public static DialogWaiting show(Context context, String title) {
		DialogWaiting waiting = new DialogWaiting(context, title);
		waiting.show();
		return waiting;
	}

	/**
	 * 显示中则关闭
	 */
	public void dimiss() {
		// Only a showing dialog is dismissed, so calls after the first do nothing.
		if (isShowing()) {
			dismiss();
		}
	}
}
