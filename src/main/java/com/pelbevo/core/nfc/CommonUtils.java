/*
 * Helpers for turning card bytes into text and numbers: uppercase hex strings, big-endian integers
 * and two-decimal amount text, plus shared date formats.
 */
package com.pelbevo.core.nfc;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 卡片数据解析用的工具
 */
public class CommonUtils {

	public static final SimpleDateFormat sdf_date_8 = new SimpleDateFormat("yyyyMMdd");
	public static final SimpleDateFormat sdf14 = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final SimpleDateFormat sdf_time_zh20 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] bytes) {
		return toHexString(bytes, 0, bytes.length);
	}

	public static String toHexString(byte[] bytes, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// Each byte gives two hex digits, high nibble first, and the 0x0F mask drops the sign
			// extension of negative bytes; e.g. 0xA5 gives HEX[10] then HEX[5], "A5".
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 大端字节转整数
	 */
	public static int toInt(byte[] bytes, int offset, int length) {
		int value = 0;
		for (int i = offset; i < offset + length; i++) {
			// Each byte is masked to 0..255 and shifted in from the right, so {0x01, 0x02} gives
			// 258; with more than four bytes only the last four survive in the int.
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * 金额，保留两位小数
	 */
	public static String toAmountString(float amount) {
		return new DecimalFormat("0.00").format(amount);
	}
}
