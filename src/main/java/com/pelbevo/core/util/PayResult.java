/*
 * Parses a payment result string made of key={value} pairs joined by ';' and keeps the
 * resultStatus and result values. Each field stays an empty string when the input is blank or its
 * key is absent.
 */
package com.pelbevo.core.util;

/**
 * 支付宝支付结果，格式 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (ValidateUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={value} 中的value；value内可以有花括号，以 "};" 后接下一个 key={ 或结尾为界
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		// The key must begin the string or follow a ';', so the same text in the middle of another
		// value is not taken as a key.
		int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		start = content.indexOf(prefix, start) + prefix.length();
		int end = content.indexOf("};", start);
		// A "};" ends the value only when another key={ follows it, so braces inside a value
		// survive; e.g. in result={a};x};memo={} the value is a};x.
		while (end >= 0 && !content.substring(end + 2).matches("(?s)\\w+=\\{.*")) {
			end = content.indexOf("};", end + 1);
		}
		if (end < 0) {
			// With no such delimiter the value runs to the last '}', as for the final pair.
			end = content.lastIndexOf('}');
		}
		return end < start ? "" : content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
