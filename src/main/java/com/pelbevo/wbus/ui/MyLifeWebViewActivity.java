/*
 * Opens an AccessCooperate entry's link in a WebView and appends query values named by the entry's
 * comma-separated "key=name" parameter string. Each key is mapped through Constant.getParamName to
 * weidu, jingdu, address or imei. If any key maps to weidu, a location client starts and the page
 * loads only when the first fix arrives. Otherwise initView loads it at once. The WebView gets
 * geolocation only for that case and grants it only to pages whose scheme, host and port match the
 * link. Downloads are handed to an ACTION_VIEW intent.
 */
package com.pelbevo.wbus.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.widget.DialogWaiting;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.model.AccessCooperate;
import com.umeng.analytics.MobclickAgent;
import com.calmefen.hdbus.R;

public class MyLifeWebViewActivity extends BaseActivity {

	private WebView webView;
	private WebSettings webSettings;
	private DialogWaiting dialog;
	private LocationClient mLocationClient = null;
	public CustomApplication app;
	/**
	 * latitude, longitude and address are filled by MyLocationListener before the page loads in
	 * the location case.
	 */
	private double latitude;
	private double longitude;
	private String address;
	private String[] params;
	private AccessCooperate access = null;
	/**
	 * Set when any parameter key maps to "weidu"; it decides whether loading waits for a location
	 * fix.
	 */
	private boolean isLocation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail, true);
		access = getIntent().getParcelableExtra("access");
		if (access != null) {
			setTitle(access.getName());
			String tmpParams = access.getParam();
			if (tmpParams != null) {
				// A param string "a=lat,b=lng" splits into "a=lat" and "b=lng"; the part before
				// "=" is the key looked up below.
				params = tmpParams.split(",");
				for (int i = 0; i < params.length; i++) {
					if (Constant.getParamName(params[i].split("=")[0]).equals(
							"weidu")) {
						isLocation = true;
					}
				}
				// 如果是定位判断BmapManager是否被销毁
				if (isLocation) {
					app = (CustomApplication) this.getApplication();
					// BMapManager lives on the application object; it is created and initialised
					// here only if absent.
					if (app.mBMapManager == null) {
						app.mBMapManager = new BMapManager(
								getApplicationContext());
						app.mBMapManager
								.init(new CustomApplication.MyGeneralListener());
					}
					// 需要定位
					initLocation();
				}
			}
		}
		// Must be found before initView, which configures it and, when no location is needed,
		// loads the page.
		webView = (WebView) findViewById(R.id.webview);
		initView();

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		// The waiting dialog stays up until GeoClient sees progress reach 100.
		dialog = DialogWaiting.show(this);
		webView.setVerticalScrollBarEnabled(false); // 设置是否显示垂直滚动条
		webView.setHorizontalScrollBarEnabled(false); // 设置是否显示水平滚动条
		webView.requestFocus(); // 获取焦点

		webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setUseWideViewPort(true); // 使用宽视口
		webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
		webSettings.setDatabaseEnabled(true); // 开启数据库存储

		webView.setDownloadListener(new MyWebViewDownLoadListener());
		// 如果是定位需要开启
		if (isLocation) {
			// 开启定位授权
			webSettings.setGeolocationEnabled(true);
			// 开启dom缓存
			webSettings.setDomStorageEnabled(true);
			// 设置定位的数据库路径
			String dir = this.getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath();
			webSettings.setGeolocationDatabasePath(dir);
		}

		webView.setWebChromeClient(new GeoClient());
		// Every navigation is loaded in this same WebView, and returning true stops the system
		// from handling it elsewhere.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

		// 需要定位时在定位成功后再加载页面
		if (!isLocation) {
			webView.loadUrl(getCompleteUrl());
		}

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On key down with history, back steps to the previous page and the key is
				// consumed. Otherwise false lets the activity handle back.
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& webView.canGoBack() == true) {
					webView.goBack(); // goBack()表示返回WebView的上一页面
					handled = true;
					return handled;
				}
				return false;
			}
		});

	}

	/**
	 * 拼接完整的链接
	 */
	public String getCompleteUrl() {
		// Starts from the link and appends "&name=value" for each recognised key; unrecognised
		// keys are skipped. For example, a=lat with "a" mapped to weidu turns link L into
		// L&lat=<latitude>. A null link returns null.
		String completeUrl = null;
		String paramUrl = access.getLink();
		if (paramUrl == null) {
			completeUrl = null;
		} else {
			for (int i = 0; params != null && i < params.length; i++) {
				String[] paramPair = params[i].split("=");
				if (Constant.getParamName(paramPair[0]).equals("weidu")) {
					paramUrl += "&" + paramPair[1] + "=" + latitude;
				} else if (Constant.getParamName(paramPair[0]).equals("jingdu")) {
					paramUrl += "&" + paramPair[1] + "=" + longitude;
				} else if (Constant.getParamName(paramPair[0]).equals("address")) {
					paramUrl += "&" + paramPair[1] + "=" + address;
				} else if (Constant.getParamName(paramPair[0]).equals("imei")) {
					paramUrl += "&" + paramPair[1] + "="
							+ DeviceParams.getImei(this);
				}
			}
			completeUrl = paramUrl;
		}
		return completeUrl;
	}

	/**
	 * Scheme and host are compared without case, and ports must be equal. Uri.getPort() is -1 when
	 * no port is written, so a link without a port against an origin with an explicit 443 gives -1
	 * != 443 and false.
	 */
	private boolean isLinkOrigin(String origin) {
		if (origin == null || access == null || access.getLink() == null) {
			return false;
		}
		Uri link = Uri.parse(access.getLink());
		Uri from = Uri.parse(origin);
		return link.getScheme() != null
				&& link.getScheme().equalsIgnoreCase(from.getScheme())
				&& link.getHost() != null
				&& link.getHost().equalsIgnoreCase(from.getHost())
				&& link.getPort() == from.getPort();
	}

	/**
	 * High-accuracy mode with GPS, a fix every 8000 ms in bd09ll coordinates, with the street
	 * address requested. requestLocation runs only once the client reports started.
	 */
	public void initLocation() {
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setScanSpan(8000);
		option.setCoorType("bd09ll");
		option.setServiceName("邯郸交通");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored. The first real fix stops the client, stores the position and
			// loads the page. onResume restarts a stopped client, so coming back to this screen
			// brings a new fix and a reload.
			if (location == null) {
				return;
			} else {
				mLocationClient.stop();
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				address = location.getAddrStr();
				webView.loadUrl(getCompleteUrl());
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	class GeoClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {

			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// The permission is granted only for the link's own origin, and the final false means
			// the decision is not remembered.
			callback.invoke(origin, isLinkOrigin(origin), false);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress >= 100) {
				dialog.dimiss();
			}
		}

	}

	@Override
	protected void onResume() {
		if (mLocationClient != null && !mLocationClient.isStarted())
			mLocationClient.start();
		// The entry's name is sent as the analytics event id on every resume.
		MobclickAgent.onEvent(MyLifeWebViewActivity.this, access.getName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stopping here and restarting in onResume keeps location updates to when the screen is
		// visible.
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is handed to whatever app handles ACTION_VIEW, unless the activity
			// is already finishing.
			if (!MyLifeWebViewActivity.this.isFinishing()) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}

}
