/*
 * Maps the network type string from DeviceParams to an int code: 2 for WIFI, 1 for mobile, and 0
 * for anything else.
 */
package com.pelbevo.core.net;

import android.content.Context;

import com.pelbevo.core.util.DeviceParams;

/**
 * 网络状态检查
 */
public class NetStateCheck {

	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_MOBILE = 1;
	private static final int NETWORK_WIFI = 2;

	/**
	 * @return 0 无网络, 1 移动网络, 2 WIFI
	 */
	public static int getNetWorkType(Context context) {
		String type = DeviceParams.networkType(context);
		// equals is called on the constant, so a null type falls through to NETWORK_NONE without
		// throwing.
		if (DeviceParams.NETWORK_TYPE_WIFI.equals(type)) {
			return NETWORK_WIFI;
		}
		if (DeviceParams.NETWORK_TYPE_MOBILE.equals(type)) {
			return NETWORK_MOBILE;
		}
		return NETWORK_NONE;
	}
}
