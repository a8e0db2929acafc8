/*
 * Assorted view and data helpers: great-circle distance between two coordinates, status bar
 * height, a one-turn rotation animation, and conversions of String[][] key/value rows and string
 * lists into log text, URL-encoded query strings and comma-separated text. The methods share no
 * state.
 */
package com.pelbevo.core.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 工具类：距离、状态栏、参数数组与字符串转换
 */
public class Tools {

	private static final double EARTH_RADIUS = 6378137; // 米

	/**
	 * 两个经纬度之间的距离
	 * @return 米
	 */
	public static int getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Haversine formula: a and b are the latitude and longitude differences in radians, s is
		// the central angle, and multiplying by the earth radius gives metres; e.g. one degree of
		// latitude gives about 111319 m.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return (int) Math.round(s * EARTH_RADIUS);
	}

	/** 状态栏高度(像素) */
	public static int getStatusBarHeight(Context context) {
		// Looks up the platform status_bar_height dimension by name and returns 0 when no such
		// resource is found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/** 控件绕中心旋转一周 */
	public static void showRotation(View view) {
		// The pivot is half the view's own width and height, its centre; linear interpolation
		// keeps the turn at constant speed over 1000 ms.
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());
		view.startAnimation(rotate);
	}

	/** 参数数组转可读字符串(日志用)，如 {a=1, b=2} */
	public static String arrayToString(String[][] params) {
		if (params == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			String[] param = params[i];
			// Pairs print as key=value, one-element rows print only the key, and null or empty
			// rows print nothing but still get a separator; e.g. {{"a","1"},{"b"}} gives {a=1, b}.
			if (param != null && param.length > 1) {
				sb.append(param[0]).append('=').append(param[1]);
			} else if (param != null && param.length == 1) {
				sb.append(param[0]);
			}
		}
		return sb.append('}').toString();
	}

	/** 参数数组转URL编码的 a=1&b=2 */
	public static String arrayEnCode(String[][] params) {
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String[] param : params) {
			// Null or empty rows are skipped entirely and '&' goes only between emitted pairs;
			// e.g. {{"a b","1"},{"c"}} gives a+b=1&c=.
			if (param == null || param.length == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(param[0])).append('=').append(param.length > 1 ? encode(param[1]) : "");
		}
		return sb.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			// Form encoding in UTF-8, which every Java runtime must support, so the raw-value
			// fallback is not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** 逗号分隔的字符串转列表 */
	public static ArrayList<String> String2List(String str) {
		ArrayList<String> list = new ArrayList<String>();
		if (ValidateUtils.isEmpty(str)) {
			return list;
		}
		// split drops trailing empty items, so "a,b," gives [a, b], while "a,,b" keeps the empty
		// middle item; items are not trimmed.
		for (String item : str.split(",")) {
			list.add(item);
		}
		return list;
	}

	/** 列表转逗号分隔的字符串 */
	public static String List2String(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				// A null element is appended as the text null, unlike Array2String.
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}

	/** 数组转逗号分隔的字符串，null元素记为空串 */
	public static String Array2String(String[] array) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(array[i] == null ? "" : array[i]);
			}
		}
		return sb.toString();
	}

	/** 数组中是否有重复项 */
	public static boolean arrayIsEqual(String[] array) {
		Set<String> set = new HashSet<String>();
		// Returns true at the first item HashSet.add rejects; two null entries also count as a
		// repeat.
		for (String item : array) {
			if (!set.add(item)) {
				return true;
			}
		}
		return false;
	}
}
