/*
 * Activity shown as a dialog that pays for a special order through the UPPayAssistEx plugin. The
 * go button asks the server, via NetApi.specialOrderPay, for a transaction number and passes it to
 * UPPayAssistEx.startPay; if the plugin is missing or outdated an install prompt opens instead.
 * The plugin reports back through onActivityResult with a pay_result string, which is shown in a
 * dialog and on success becomes result code 1002 for the caller. strResult links those steps:
 * onActivityResult sets it and orderOverListener reads it when that dialog is dismissed.
 */
package com.pelbevo.special.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.pelbevo.cbus.entity.TNEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.widget.HintDialog;
import com.pelbevo.core.widget.HintSingleDialog;
import com.pelbevo.wbus.application.CustomApplication;
import com.unionpay.UPPayAssistEx;
import com.calmefen.hdbus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayDialog extends Activity {

	private static final String TAG = "OrderMessageDialog";
	private Button goBtn;
	private Button cancelBtn;
	private String orderId = null;
	private String phone;
	private String password;

	/**
	 * Values the plugin puts in the "pay_result" extra, compared ignoring case.
	 */
	private String R_SUCCESS = "success";
	private String R_FAIL = "fail";
	private String R_CANCEL = "cancel";

	private CustomApplication app;
	private Dialog errorDialog;

	private Context mContext = null;

	/**
	 * 银联支付
	 */
	private TNEntity tnEntity = null;

	/**
	 * 银联支付控件状态
	 */
	private final static int PLUGIN_NOT_INSTALLED = -1;
	/**
	 * startPay return values -1 and 2 both lead to the install prompt; no other return value is
	 * acted on here.
	 */
	private final static int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * A new loading dialog is created on each go-button press and dismissed by either network
	 * callback.
	 */
	private ProgressDialog mLoadingDialog = null;

	/** 通讯错误对话框 */
	public HintSingleDialog.HintSingleOnClickListener listener = new HintSingleDialog.HintSingleOnClickListener() {
		@Override
		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_button_ok:
				// Closing the error dialog also closes this activity, so a failed request ends the
				// payment flow.
				errorDialog.dismiss();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/** 安装支付控件对话框 */
	public HintDialog.HintOnClickListener installListener = new HintDialog.HintOnClickListener() {

		@Override
		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_button_ok:
				// Opens the plugin download page with ACTION_VIEW; this activity stays open behind
				// it.
				installDialog.dismiss();
				Intent it = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
				Intent.createChooser(it, "请选择");
				startActivity(it);
				break;
			case R.id.dialog_button_cancel:
				// Declining the install closes the activity.
				installDialog.dismiss();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/** 订单完成对话框 */
	public HintSingleDialog.HintSingleOnClickListener orderOverListener = new HintSingleDialog.HintSingleOnClickListener() {

		@Override
		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_button_ok:
				orderDialog.dismiss();
				// Only a success result sets code 1002; fail and cancel close with the default
				// result.
				if (strResult.equalsIgnoreCase(R_SUCCESS))
					OrderPayDialog.this.setResult(1002);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private Dialog orderDialog;
	private Dialog installDialog;
	private String strResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the title bar so the layout looks like a dialog; window features must be
		// requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_inputmessage_layout);
		initView();
		initData();

	}

	public void initData() {
		// mContext is only read when the go button is pressed, so setting it after initView is
		// early enough.
		mContext = this;
		app = CustomApplication.sharedApp();
		Intent it = this.getIntent();
		if (it != null) {
			// Order id, phone and password from the intent become the parameters of the pay
			// request.
			this.orderId = it.getStringExtra("orderId");
			this.phone = it.getStringExtra("phone");
			this.password = it.getStringExtra("password");
		}
	}

	public void initView() {
		goBtn = (Button) findViewById(R.id.order_go);
		goBtn.setOnClickListener(new GOBtnOnClick());
		cancelBtn = (Button) findViewById(R.id.order_last);
		cancelBtn.setOnClickListener(new GOBtnOnClick());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that starts outside the window bounds plus the touch slop is consumed and does
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(OrderPayDialog.this, event))
				return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Example: with a 300 px wide window and a slop of 10, x = 315 counts as outside while x =
		// 305 does not.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's own key handling is skipped for every
		// key.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// No returned intent means no plugin result to show, so nothing happens.
		if (data == null) {
			return;
		}

		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = "";
		// The dialog text follows the three known values; any other value leaves the text empty.
		strResult = data.getExtras().getString("pay_result");
		if (strResult.equalsIgnoreCase(R_SUCCESS)) {
			str = "支付成功！";
		} else if (strResult.equalsIgnoreCase(R_FAIL)) {
			str = "支付失败！";
		} else if (strResult.equalsIgnoreCase(R_CANCEL)) {
			str = "用户取消了支付";
		}
		// strResult is set above before this dialog is shown, since orderOverListener reads it on
		// dismissal.
		orderDialog = new HintSingleDialog(this, R.style.MyDialog,
				orderOverListener, str);
		orderDialog.show();
	}

	class GOBtnOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_last:
				finish();
				break;
			case R.id.order_go:
				// Indeterminate loading dialog; onSuccess or onFailure dismisses it.
				mLoadingDialog = ProgressDialog.show(mContext, "",
						"正在与银联建立连接中,请稍候...", true);
				mLoadingDialog.setCanceledOnTouchOutside(false);
				String[][] params = new String[][] { { "requireId", orderId },
						{ "phone", phone }, { "password", password } };

				LogBus.e(TAG, "NTUrl@requireId = " + orderId);
				NetApi.specialOrderPay(OrderPayDialog.this, params,
						new NetResponseListener(OrderPayDialog.this, true) {

							@Override
							protected void onSuccess(NetResponseResult response) {
								if (mLoadingDialog.isShowing()) {
									mLoadingDialog.dismiss();
								}
								JSONObject obj = response.getDataJSONObject();
								try {
									// parseNt reads the transaction number from the response's
									// data object.
									tnEntity = ParseJSON.parseNt(obj);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								String tn = tnEntity.getTn();
								// Only a non-empty transaction number starts the plugin; otherwise
								// nothing further is shown and the dialog stays open.
								if (tn != null && !tn.equals("")) {
									// startPay opens the plugin, whose outcome returns later
									// through onActivityResult.
									int ret = UPPayAssistEx.startPay(
											OrderPayDialog.this, null, null, tn,
											"00");

									if (ret == PLUGIN_NEED_UPGRADE
											|| ret == PLUGIN_NOT_INSTALLED) {
										installDialog = new HintDialog(
												OrderPayDialog.this,
												R.style.MyDialog,
												installListener,
												"完成购买需要安装银联支付控件，是否安装？");
										installDialog.show();
									}
								}
							}

							@Override
							protected void onFailure(Throwable error,
									String content) {
								if (mLoadingDialog.isShowing()) {
									mLoadingDialog.dismiss();
								}
								LogBus.i(TAG, "failure content=" + content);
								if (content != null && !content.equals("")) {
									Toast.makeText(OrderPayDialog.this,
											content, Toast.LENGTH_SHORT).show();
								} else {
									// An empty server message is replaced by a default so the
									// error dialog always has text; the toast shows only a real
									// message.
									content = "支付失败";
								}
								errorDialog = new HintSingleDialog(
										OrderPayDialog.this, R.style.MyDialog,
										listener, content);
								errorDialog.show();
								super.onFailure(error, content);
							}
						});
				break;

			default:
				break;
			}
		}

	}
}
