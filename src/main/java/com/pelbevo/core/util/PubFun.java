/*
 * Stateless helpers for current date and time text, yyyy-MM-dd parsing and comparison,
 * string-to-double conversion, dp-to-pixel scaling and joining two parameter arrays.
 */
package com.pelbevo.core.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共函数：日期时间、数值转换等
 */
public class PubFun {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** 当前日期 yyyy-MM-dd */
	public static String getCurrentDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/** 当前时间 HH:mm:ss */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/** 当前时间 HH:mm */
	public static String getCurrentTimeNoSecond() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/** 当前UNIX时间戳(秒) */
	public static long getCurrentTimeSecond() {
		// Integer division drops the milliseconds, e.g. 1500 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	/** 解析 yyyy-MM-dd 日期，失败返回null */
	public static Date parse(String date) {
		try {
			// The default format is lenient, so an out-of-range field rolls over, e.g. 2020-13-01
			// parses as 2021-01-01 instead of failing.
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 字符串转double，不是数字时返回0 */
	public static double parseDouble(String value) {
		try {
			// Catching Exception also covers the NullPointerException thrown for null, so null
			// gives 0 too.
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public static float dp2Px(Context context, float dp) {
		// Multiplies by the screen density, e.g. 10 dp at density 2.0 gives 20 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @return 1 第一个日期在后, 0 相等, -1 第一个日期在前
	 */
	public static int compareDate(Date date1, Date date2) {
		// Date.compareTo compares the millisecond times and returns exactly -1, 0 or 1.
		return date1.compareTo(date2);
	}

	/**
	 * 比较两个 yyyy-MM-dd 日期
	 * @return 1 第一个日期在后, 0 相等或无法解析, -1 第一个日期在前
	 */
	public static int compareDate(String date1, String date2) {
		Date d1 = parse(date1);
		Date d2 = parse(date2);
		// An unparseable date makes the pair compare as equal.
		if (d1 == null || d2 == null) {
			return 0;
		}
		return compareDate(d1, d2);
	}

	/**
	 * 合并两个参数数组，任意一个可以为null
	 */
	public static String[][] concat(String[][] first, String[][] second) {
		if (first == null) {
			// Both null gives an empty array; if only one is null, the other array itself is
			// returned, not a copy.
			return second == null ? new String[0][] : second;
		}
		if (second == null) {
			return first;
		}
		// Rows are copied by reference, so the inner arrays are shared with the inputs.
		String[][] result = new String[first.length + second.length][];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
