/*
 * A two-level bitmap cache that serves as Volley's ImageCache. Lookups try the in-memory LruCache
 * first, then a file named by the key's MD5 in the app cache folder, and copy disk hits back into
 * memory. Writes go to both levels, then the disk folder is trimmed to its byte limit, oldest
 * modification time first. Until init runs, getDiskFile returns null and only the memory cache is
 * used. getImage lazily builds one ImageLoader on the ad request queue, which reads and writes
 * through this cache.
 */
package com.pelbevo.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.util.LogBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存：内存LruCache + 应用缓存目录下的磁盘缓存，同时作为Volley ImageLoader的ImageCache
 */
public class ImageCacheManager implements ImageCache {

	private static final String TAG = "ImageCacheManager";

	private static ImageCacheManager instance;

	/**
	 * Its limit is in bytes because of sizeOf, e.g. a 64 MB heap gives an 8 MB memory cache.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	private File diskCacheDir;
	private long diskCacheSize;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	private int compressQuality = 100;
	private ImageLoader imageLoader;

	private ImageCacheManager() {
		// 内存缓存用可用内存的1/8
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height gives the bitmap's pixel memory, matching the byte-based
				// limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 初始化磁盘缓存
	 * @param uniqueName 缓存目录名(可含路径分隔符，会被替换)
	 * @param cacheSize 磁盘缓存大小(字节)
	 */
	public synchronized void init(Context context, String uniqueName, int cacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		// Characters other than letters, digits, dot, underscore and hyphen become underscores, so
		// "img/cache" becomes "img_cache" and stays one folder.
		diskCacheDir = new File(context.getCacheDir(), uniqueName.replaceAll("[^A-Za-z0-9._-]", "_"));
		if (!diskCacheDir.exists()) {
			diskCacheDir.mkdirs();
		}
		diskCacheSize = cacheSize;
		this.compressFormat = compressFormat;
		this.compressQuality = quality;
		imageLoader = null;
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = memoryCache.get(key);
		// A recycled bitmap is skipped because drawing it would fail, so the disk copy is tried
		// instead.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		File file = getDiskFile(key);
		if (file == null || !file.exists()) {
			return null;
		}
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			// Touching the file marks it as recently used, which keeps trimDiskCache from deleting
			// it first.
			file.setLastModified(System.currentTimeMillis());
			memoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		memoryCache.put(key, bitmap);
		File file = getDiskFile(key);
		if (file == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Overwrites any earlier file for this key, using the format and quality set in init;
			// PNG ignores the quality value.
			bitmap.compress(compressFormat, compressQuality, out);
		} catch (IOException e) {
			LogBus.e(TAG, "putBitmap: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Runs after every write, so each put lists and sums the whole folder.
		trimDiskCache();
	}

	/**
	 * 通过广告请求队列加载图片，先查本缓存
	 */
	public ImageContainer getImage(String url, ImageListener listener) {
		// The lock stops two threads from each creating a loader; the get call itself runs outside
		// the lock.
		synchronized (this) {
			if (imageLoader == null) {
				imageLoader = new ImageLoader(NetApi.getAdRequestQueue(), this);
			}
		}
		return imageLoader.get(url, listener);
	}

	private synchronized File getDiskFile(String key) {
		if (diskCacheDir == null) {
			return null;
		}
		return new File(diskCacheDir, md5(key));
	}

	/**
	 * 超出磁盘缓存大小时删除最久未用的文件
	 */
	private synchronized void trimDiskCache() {
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= diskCacheSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			}
		});
		// Example: with a 1000-byte limit and files totalling 1300 bytes, the oldest files are
		// deleted until the total is at most 1000.
		for (int i = 0; i < files.length && total > diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// If MD5 is unavailable, the key's hashCode becomes the file name instead.
			return String.valueOf(key.hashCode());
		}
	}
}
