package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK WXAPIFactory. Billing service: the IWXAPI it gives says WeChat is
 * not installed, and a request sent anyway is not delivered (nothing is paid).
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always false in this stub, while the WeChat SDK checks whether the app is
				// installed on the device.
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}

			@Override
			public void unregisterApp() {
			}
		};
	}
}
