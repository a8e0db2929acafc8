/*
 * Wraps raw card bytes: ID turns a UID into hex text, and Response treats a reply as data followed
 * by the two status bytes SW1 SW2.
 */
package com.pelbevo.core.nfc;

/**
 * ISO 7816-4 APDU相关的数据类型
 */
public class Iso7816 {

	/**
	 * 卡片UID
	 */
	public static class ID {
		private final byte[] data;

		public ID(byte[] bytes) {
			// A null UID becomes an empty array, so toString never dereferences null.
			data = (bytes == null) ? new byte[0] : bytes;
		}

		@Override
		public String toString() {
			return CommonUtils.toHexString(data);
		}
	}

	/**
	 * 卡片响应: 数据 + 状态字SW1 SW2
	 */
	public static class Response {
		// 6F00: 无精确诊断，通讯失败时使用
		public static final byte[] ERROR = { (byte) 0x6F, (byte) 0x00 };

		private final byte[] data;

		public Response(byte[] bytes) {
			// Replies shorter than two bytes are replaced by ERROR, so isOkey always has two
			// status bytes to read and size is never negative.
			data = (bytes == null || bytes.length < 2) ? ERROR : bytes;
		}

		/** SW1 SW2 == 90 00 */
		public boolean isOkey() {
			return data[data.length - 2] == (byte) 0x90 && data[data.length - 1] == (byte) 0x00;
		}

		/** 数据长度(不含状态字) */
		public int size() {
			return data.length - 2;
		}

		/** 原始响应，数据在前，最后两字节是状态字 */
		public byte[] getBytes() {
			return data;
		}
	}
}
