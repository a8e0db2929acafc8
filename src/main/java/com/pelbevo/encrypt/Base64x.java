package com.pelbevo.encrypt;

import java.io.ByteArrayOutputStream;

/**
 * Base64编码，可指定64个字符的编码表
 * <p>
 * step: 实时公交返回数据中，每隔step个字符的位置上可能有被替换的字符(见BusEncrypt.decodeBus)。
 * decodeBus按ENCODING映射回编码表，但下标为0的替换字符留在原处，它代表编码表的第一个字符，
 * 所以解码时在这些位置上把编码表以外的字符当作编码表的第一个字符。step为0表示没有这样的位置。
 */
public class Base64x {

	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final char PAD = '=';

	private final String alphabet;
	private final int step;

	/**
	 * 标准编码表
	 */
	public Base64x(int step) {
		this(STANDARD, step);
	}

	public Base64x(String alphabet64, int step) {
		this.alphabet = alphabet64;
		this.step = step;
	}

	public String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xFF;
			sb.append(alphabet.charAt((b >> 18) & 0x3F));
			sb.append(alphabet.charAt((b >> 12) & 0x3F));
			sb.append(i + 1 < data.length ? alphabet.charAt((b >> 6) & 0x3F) : PAD);
			sb.append(i + 2 < data.length ? alphabet.charAt(b & 0x3F) : PAD);
		}
		return sb.toString();
	}

	public byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == PAD) {
				break;
			}
			int v = alphabet.indexOf(c);
			if (v < 0) {
				if (step > 0 && i % step == 0) {
					v = 0; // 未映射回来的替换字符
				} else {
					continue; // 换行等非编码字符
				}
			}
			buffer = (buffer << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write((buffer >> bits) & 0xFF);
			}
		}
		return out.toByteArray();
	}
}
