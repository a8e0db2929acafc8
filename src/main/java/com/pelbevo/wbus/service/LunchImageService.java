/*
 * A started service that downloads one launch image from the "url" extra and stores the bitmap in
 * the shared image cache under that URL. It then broadcasts the URL inside this package so the
 * welcome screen can fetch the bitmap from the cache. Each start stops itself by its own startId
 * after success, failure or a missing URL, so overlapping starts do not end each other.
 */
package com.pelbevo.wbus.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.wbus.application.Constant;

/* *
 * 文件名LunchImageService.java的解释：下载启动页广告图片，存入图片缓存后广播通知欢迎页
 */
public class LunchImageService extends Service {

	private static final String TAG = "LunchImageService";

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only; binding is not offered.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The intent can be null here, so check it before reading the extra.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (ValidateUtils.isEmpty(url)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		LogBus.i(TAG, "download launch image url = " + url);
		// Max width and height 0 keep the full decoded size, and RGB_565 uses 2 bytes per pixel
		// instead of 4.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// Cache first, then broadcast: the receiver gets only the URL and must find the
				// bitmap in the cache under it.
				ImageCacheManager.getInstance().putBitmap(url, bitmap);
				Intent broadcast = new Intent(Constant.IMG_BROADCAST);
				// Limits delivery to receivers in this app.
				broadcast.setPackage(getPackageName());
				broadcast.putExtra("bitmap", url);
				sendBroadcast(broadcast);
				// stopSelf(startId) stops the service only if no newer start has come in since.
				stopSelf(startId);
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogBus.e(TAG, "download launch image failed: " + error);
				stopSelf(startId);
			}
		});
		NetApi.getAdRequestQueue().add(request);
		// If the process dies before the download ends, the service is not restarted.
		return START_NOT_STICKY;
	}
}
