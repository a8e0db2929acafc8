/*
 * Shows a web page in a WebView. The page address comes from the "actionUrl" extra and the title
 * from "titleName", and JavaScript and database storage are on. The WebViewClient keeps every link
 * inside this view. It shows one LoadingDialog when a load starts or a link is followed, and
 * dismisses it when the page finishes. The back key steps through the WebView history before
 * leaving the screen, and downloads are sent to another app through ACTION_VIEW.
 */
package com.pelbevo.wbus.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbevo.core.widget.LoadingDialog;
import com.calmefen.hdbus.R;

@SuppressLint("SetJavaScriptEnabled")
public class ActionDetailActivity extends BaseActivity {
	
	private WebView webView ;
	private WebSettings webSettings ;
	private String actionUrl = "" ;
	private LoadingDialog dialog ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_detail, true);
		setTitle(getIntent().getStringExtra("titleName")); 
		webView = (WebView)findViewById(R.id.action_webView);
		dialog = new LoadingDialog(this);
		// If the extra is missing, getStringExtra returns null and replaces the empty-string
		// default.
		actionUrl = getIntent().getStringExtra("actionUrl") ;
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // The key is consumed only on a back key-down when there is history. In every
			    // other case it returns false, so the activity's normal back handling takes over.
			    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
	
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The dialog is never shown for an activity that is already finishing.
				if (ActionDetailActivity.this != null
						&& !ActionDetailActivity.this.isFinishing()) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
				// Loading the URL here and returning true keeps the navigation in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}



			@Override
			public void onPageFinished(WebView view, String url) {
				if (ActionDetailActivity.this != null
						&& !ActionDetailActivity.this.isFinishing()) {
					// The show and dismiss calls are guarded by isShowing. Both link overrides and
					// page starts can request the dialog, and these guards keep a single dialog
					// that opens once and closes once.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (ActionDetailActivity.this != null
						&& !ActionDetailActivity.this.isFinishing()) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		
		// The load starts only after the client is installed, so the first page's start and finish
		// callbacks drive the dialog.
		webView.loadUrl(actionUrl);
		
	}
	
	
	/**
	 * Any download link is opened with ACTION_VIEW on its URL. The user agent, MIME type, size and
	 * disposition are ignored.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			
		}
	}

}
