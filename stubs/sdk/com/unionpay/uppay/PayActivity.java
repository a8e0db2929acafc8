package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay payment plugin's screen. Billing service: it finishes at once with the
 * extra "pay_result" = "cancel" (nothing paid). Only a test may set {@link #answer} to "success"
 * or "fail".
 */
public class PayActivity extends Activity {
	public static String answer = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", answer);
		setResult(RESULT_OK, data);
		finish();
	}
}
