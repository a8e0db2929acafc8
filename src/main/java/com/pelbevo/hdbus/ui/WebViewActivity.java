package com.pelbevo.hdbus.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * 显示传入的标题（title）和网页内容（content，html文本）
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview, true);
		setTitle(true, getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webview);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
	}

}
