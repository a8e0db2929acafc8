/*
 * Shows a loading dialog in the loading_notification style with load_layout content. Its window is
 * sized to the full device screen and centred, without dimming what lies behind it.
 */
package com.pelbevo.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.pelbevo.core.util.DeviceParams;
import com.calmefen.hdbus.R;

public class LoadingDialog extends Dialog {

	private WindowManager.LayoutParams lp;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_notification);

		// The attributes are edited in the constructor, before onCreate sets the content, and take
		// effect only once written back with setAttributes.
		lp = getWindow().getAttributes();

		lp.height = DeviceParams.screenHeight(context);
		lp.width = DeviceParams.screenWidth(context);
		lp.gravity = Gravity.CENTER;
		// dimAmount 0 leaves the screen behind undimmed; alpha 0.99 keeps the window just short of
		// fully opaque.
		lp.dimAmount = 0.0f;
		lp.alpha = 0.99f;
		getWindow().setAttributes(lp);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_layout);

	}

}
