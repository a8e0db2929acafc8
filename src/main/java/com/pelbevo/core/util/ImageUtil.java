/*
 * Reads and writes image files under Constant.SD_PATH_IMAGE. getBitmap decodes a file that exists,
 * createFile makes the directory and an empty file, and writeToSDCard turns a Drawable into a
 * bitmap and saves it as PNG into a given file.
 */
package com.pelbevo.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelbevo.wbus.application.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件缓存(用户头像)，保存在SD卡Constant.SD_PATH_IMAGE目录下
 */
public class ImageUtil {

	private static final String TAG = "ImageUtil";

	/**
	 * 读取SD卡上的图片，不存在时返回null
	 */
	public static Bitmap getBitmap(String fileName) {
		File file = new File(Constant.SD_PATH_IMAGE, fileName);
		if (!file.exists()) {
			return null;
		}
		// decodeFile can still return null when the file is not a decodable image.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 在SD卡图片目录下创建文件
	 */
	public static File createFile(String fileName) {
		File dir = new File(Constant.SD_PATH_IMAGE);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent directories.
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			// On failure the error is only logged and the File is still returned, so the caller
			// may get a path with no file behind it.
			LogBus.e(TAG, "createFile failed: " + e.getMessage());
		}
		return file;
	}

	/**
	 * 把图片以PNG格式写入文件
	 */
	public static void writeToSDCard(Drawable drawable, File file) {
		if (drawable == null || file == null) {
			return;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Other drawables are drawn onto a new ARGB_8888 bitmap; a missing intrinsic size,
			// reported as -1, is raised to 1 pixel so createBitmap gets a positive size.
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			LogBus.e(TAG, "writeToSDCard failed: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					// close sits in finally so the stream is released even when compress or flush
					// throws; a failure while closing is ignored.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
