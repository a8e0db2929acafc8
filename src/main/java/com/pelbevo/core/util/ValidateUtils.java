/*
 * Input checks for blank text, mobile and landline numbers, digit-only strings and 18-character ID
 * card numbers. The ID check returns a message, with an empty string meaning valid, rather than a
 * boolean.
 */
package com.pelbevo.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class ValidateUtils {

	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// 固定电话：可带区号，如 027-85551234、02785551234、85551234
	private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	private static final Pattern NUM = Pattern.compile("^\\d+$");
	private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[0-9Xx]$");

	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] ID_CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 手机号码：11位，1开头 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	/** 电话号码：手机或固定电话 */
	public static boolean isPhone(String str) {
		return str != null && (isMobile(str) || TEL.matcher(str.trim()).matches());
	}

	/** 是否全为数字 */
	public static boolean isNum(String str) {
		// Unlike the phone checks the input is not trimmed, and an empty string fails because \d+
		// needs at least one digit.
		return str != null && NUM.matcher(str).matches();
	}

	/**
	 * 18位身份证校验：格式、出生日期、校验码
	 * @return 有效返回""，否则返回提示信息
	 */
	public static String IDCardValidate(String idCard) {
		if (isEmpty(idCard)) {
			return "请输入身份证号码";
		}
		String id = idCard.trim();
		if (!ID_CARD.matcher(id).matches()) {
			return "身份证号码应为18位，前17位为数字，最后一位为数字或X";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects dates such as 19990230 instead of rolling them into March.
		format.setLenient(false);
		try {
			Date birthday = format.parse(id.substring(6, 14));
			// The birth date must not lie in the future, and its year must be 1900 or later.
			if (birthday.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
				return "身份证出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证出生日期无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// The weighted sum of the first 17 digits mod 11 indexes ID_CHECK; e.g. a remainder of
			// 2 requires X, and a lowercase x also passes because of toUpperCase.
			sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
		}
		if (Character.toUpperCase(id.charAt(17)) != ID_CHECK[sum % 11]) {
			return "身份证号码校验码错误";
		}
		return "";
	}
}
