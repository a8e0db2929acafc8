package org.android.agoo.net.mtop;

/**
 * Stand-in for the agoo (Umeng push transport) mtop Result: a parsed response envelope.
 */
public class Result {
	boolean success;
	String data;
	String retCode;

	public boolean isSuccess() {
		return success;
	}

	public String getData() {
		return data;
	}

	public String getRetCode() {
		return retCode;
	}
}
