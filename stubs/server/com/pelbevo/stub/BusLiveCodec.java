package com.pelbevo.stub;

import java.nio.charset.StandardCharsets;

/**
 * Server side of the live-bus encoding: builds the value of data.bus for bus/enc/... replies.
 * The app reads it with BusEncrypt.decodeBus(timestamp, bus), which maps substituted characters
 * back and then Base64-decodes with ENCODING_TABLES. The server cannot decrypt the client's
 * timestamp (RSA, public key only), so it substitutes no characters: the plain Base64 text in
 * that alphabet decodes the same for every timestamp.
 */
public final class BusLiveCodec {

	/** BusEncrypt.ENCODING_TABLES */
	private static final String ALPHABET = "8AjEGHqW5nYZ+aObTDCcIdfJKLpNoPQmRSFghik01X7e9/lzrBs2M34tuvVwxU6y";

	private BusLiveCodec() {
	}

	/**
	 * @param plain what decodeBus must return: the JSON array text that ParseJSON.paserLive reads,
	 *              e.g. ["c1|0|3|0|114.28|30.57","c2|0|5|1|114.29|30.58"]
	 *              (each entry carId|x|order|arrived|jingdu|weidu)
	 * @return the string to send as data.bus
	 */
	public static String encodeBus(String plain) {
		byte[] data = plain.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xFF;
			sb.append(ALPHABET.charAt((b >> 18) & 0x3F));
			sb.append(ALPHABET.charAt((b >> 12) & 0x3F));
			sb.append(i + 1 < data.length ? ALPHABET.charAt((b >> 6) & 0x3F) : '=');
			sb.append(i + 2 < data.length ? ALPHABET.charAt(b & 0x3F) : '=');
		}
		return sb.toString();
	}
}
