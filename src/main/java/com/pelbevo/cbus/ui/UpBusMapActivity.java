/*
 * Shows a location detail screen built from three Intent extras: a map image URL ("mapImage"), a
 * street image URL ("streeImage") and a description ("androidDes"). onCreate gets the shared
 * ImageCacheManager, binds the views, and then starts both image loads through Volley on the queue
 * from NetApi.getAdRequestQueue(). Both loads are backed by the same shared cache.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * 站点明细
 */
public class UpBusMapActivity extends BaseActivity {

	private static final String TAG = "UpBusMapActivity";

	private ImageView mapImage;

	private ImageView streeImage;

	private TextView textView;
	private ImageCacheManager imageCacheManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_bus_layout, true);
		setTitle(true, "地点详情");
		// Must be set before initData, because the cache adapters built there call into it
		// whenever Volley stores or looks up a bitmap.
		imageCacheManager = ImageCacheManager.getInstance();
		// initView has to run first, since initData passes mapImage, streeImage and textView to
		// the image listeners and to setText.
		initView();
		initData();
	}

	/**
	 * 初始化各种控件
	 */
	public void initView() {
		mapImage = (ImageView) findViewById(R.id.line_map_image);
		streeImage = (ImageView) findViewById(R.id.line_stree_image);
		textView = (TextView) findViewById(R.id.line_map_stree_des);
	}

	/**
	 * 加载地图、街景图片和描述文字
	 */
	public void initData() {
		String mapImageStr;
		String streeImageStr;
		String textStr;
		try {
			Intent intent = getIntent();
			mapImageStr = intent.getStringExtra(("mapImage"));
			streeImageStr = intent.getStringExtra(("streeImage"));
			textStr = intent.getStringExtra("androidDes");
			LogBus.i(TAG, "mapImage=" + mapImageStr + " streeImage="
					+ streeImageStr + " androidDes=" + textStr);
			// Adapts the app-wide ImageCacheManager to Volley's cache interface. The keys are the
			// ones Volley derives from the URL and size limits, so a bitmap stored through either
			// adapter is visible to both loaders.
			ImageLoader.ImageCache imageCacheMap = new ImageLoader.ImageCache() {
				@Override
				public void putBitmap(String key, Bitmap value) {
					imageCacheManager.putBitmap(key, value);
				}

				@Override
				public Bitmap getBitmap(String key) {
					Bitmap img = imageCacheManager.getBitmap(key);
					return img;
				}
			};
			ImageLoader mImageLoader = new ImageLoader(NetApi
					.getAdRequestQueue(), imageCacheMap);
			// The polaroid drawable is shown both while the image is loading and when the request
			// fails.
			ImageLoader.ImageListener mImageListener = ImageLoader.getImageListener(
					mapImage, R.drawable.polaroid, R.drawable.polaroid);
			mImageLoader.get(mapImageStr, mImageListener);

			ImageLoader.ImageCache imageCacheStree = new ImageLoader.ImageCache() {
				@Override
				public void putBitmap(String key, Bitmap value) {
					imageCacheManager.putBitmap(key, value);
				}

				@Override
				public Bitmap getBitmap(String key) {
					Bitmap img = imageCacheManager.getBitmap(key);
					return img;
				}
			};
			mImageLoader = new ImageLoader(NetApi.getAdRequestQueue(),
					imageCacheStree);
			mImageListener = ImageLoader.getImageListener(streeImage,
					R.drawable.polaroid, R.drawable.polaroid);
			mImageLoader.get(streeImageStr, mImageListener);
			textView.setText(textStr);
		} catch (Exception e) {
			Toast.makeText(this, "服务器数据异常", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
