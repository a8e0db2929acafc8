package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK PayTask. Billing service: nothing is paid; pay answers "cancelled by
 * the user" (resultStatus 6001). Only a test may set {@link #answer} to another result string.
 */
public class PayTask {
	public static String answer = "resultStatus={6001};memo={用户取消};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return answer;
	}
}
