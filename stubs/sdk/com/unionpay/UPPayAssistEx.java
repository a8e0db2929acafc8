package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * Stand-in for the UnionPay UPPayAssistEx. startPay opens the stand-in plugin screen
 * com.unionpay.uppay.PayActivity for result (request code 10) and answers 0 (plugin present);
 * the calling activity gets the plugin's "pay_result" in onActivityResult.
 */
public class UPPayAssistEx {

	/**
	 * orderInfo and mode are ignored here.
	 */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		((Activity) context).startActivityForResult(new Intent(context, PayActivity.class), 10);
		return 0;
	}
}
