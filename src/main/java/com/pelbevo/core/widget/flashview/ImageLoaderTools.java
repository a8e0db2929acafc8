package com.pelbevo.core.widget.flashview;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.calmefen.hdbus.R;

/**
 * Lazily created singleton that loads network images through the ad request queue and the shared
 * image cache.
 */
public class ImageLoaderTools {
	private ImageLoader imageLoader;
	private static ImageLoaderTools mImageLoaderWrapper = null;
	private static Context mContext;// 上下文管理器
	private ImageCacheManager imageCacheManager;

	/**
	 * 设置上下文相关内容，并加载异步图片加载器
	 * 
	 * @param context
	 */
	private ImageLoaderTools(Context context) {
		// Only the application context of the first getInstance call is kept, so no screen is
		// held. Later calls ignore their context argument.
		mContext = context.getApplicationContext();
		imageCacheManager = ImageCacheManager.getInstance();
		imageLoader = new ImageLoader(NetApi.getAdRequestQueue(),
				imageCacheManager);
	}

	/**
	 * 单例方法获取工具类实例
	 * 
	 * @param context
	 * @return 工具类实例
	 */
	public static ImageLoaderTools getInstance(Context context) {
		// The check has no synchronisation, so it expects to be called from one thread, normally
		// the UI thread.
		if (mImageLoaderWrapper == null) {
			mImageLoaderWrapper = new ImageLoaderTools(context);
		}
		return mImageLoaderWrapper;
	}
	
	/**
	 * 发送消息请求加载网络图片，并设置图片加载的默认图片和加载失败时的默认图片
	 * 
	 * @param url
	 * @param networkImageView
	 */
	public void displayImage(String url, NetworkImageView networkImageView) {
		// Both defaults are set before setImageUrl, so the placeholder shows while loading and
		// stays if the load fails.
		networkImageView.setDefaultImageResId(R.drawable.image_def);
		networkImageView.setErrorImageResId(R.drawable.image_def);
		networkImageView.setImageUrl(url, imageLoader);
	}
	
}
