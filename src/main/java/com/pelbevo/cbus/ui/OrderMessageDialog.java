/*
 * Confirms payment for one order, shown as a dialog-styled activity without a title bar. The
 * "next" button asks the server for a transaction number for the bookId extra and the user's
 * phone, then starts the UPPayAssistEx payment plugin with it. If the plugin is missing or too
 * old, an install prompt opens its download page. The plugin's result comes back in
 * onActivityResult and is shown in a dialog; confirming goes to AllOrderActivity on success and to
 * PaymentActivity otherwise. Each path that leaves for either screen also clears app.userMesEtity.
 */
package com.pelbevo.cbus.ui;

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
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.widget.HintDialog;
import com.pelbevo.core.widget.HintSingleDialog;
import com.pelbevo.wbus.application.CustomApplication;
import com.unionpay.UPPayAssistEx;
import com.calmefen.hdbus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 *
 */
public class OrderMessageDialog extends Activity {

	private static final String TAG = "OrderMessageDialog";

	/** 下一步 */
	private Button goBtn;

	/** 上一步 */
	private Button cancelBtn;

	/** 传递过来的订单ID */
	private String bookId = null;

	/** 银联返回标识 */
	private String strResult;

	/** 银联接口返回支付成功标识 */
	private String R_SUCCESS = "success";

	/** 银联接口返回支付失败标识 */
	private String R_FAIL = "fail";

	/** 银联接口返回用户放弃支付标识 */
	private String R_CANCEL = "cancel";

	/** 上下文 */
	private Context mContext = null;

	/** 银联交易流水号数据 */
	private TNEntity tnEntity = null;

	/** 进度条 */
	private ProgressDialog mLoadingDialog = null;

	/** 提醒 */
	private Dialog errorDialog;

	/** 提醒 */
	private Dialog installDialog;

	/** 提醒 */
	private Dialog orderDialog;

	private CustomApplication app;

	/**
	 * startPay returns this, or PLUGIN_NEED_UPGRADE, when the plugin cannot run; both lead to the
	 * install prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	/**
	 * 需要更新安全控件
	 */
	private static final int PLUGIN_NEED_UPGRADE = 2;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_inputmessage_layout);
		initView();
		initData();
	}

	public void initData() {
		mContext = this;
		app = CustomApplication.sharedApp();
		Intent intent = this.getIntent();
		// Without an intent bookId stays null, and null is what the transaction-number request
		// then sends as orderId.
		if (intent != null) {
			bookId = intent.getStringExtra("bookId");
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		goBtn = (Button) findViewById(R.id.order_go);
		goBtn.setOnClickListener(new GOBtnOnClick());
		cancelBtn = (Button) findViewById(R.id.order_last);
		cancelBtn.setOnClickListener(new GOBtnOnClick());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming a touch-down outside the window keeps the base handler from closing this
		// dialog-styled activity.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(this, event)) {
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
		// The window is widened by the touch slop on every side; with a slop of 16 and a width of
		// 600, x = -20 or x = 620 is outside, but x = -10 is not.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass handler.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles a result with any request code; it expects the plugin's "pay_result" extra in
		// the returned data.
		if (data != null) {
			String str = "";
			/*************************************************
			 * 处理银联手机支付控件返回的支付结果
			 ************************************************/
			strResult = data.getExtras().getString("pay_result");
			// Results are compared ignoring case; a value other than success, fail or cancel
			// leaves the message empty.
			if (strResult.equalsIgnoreCase(R_SUCCESS)) {
				str = "支付成功！";
			} else {
				if (strResult.equalsIgnoreCase(R_FAIL)) {
					str = "支付失败！";
				} else if (strResult.equalsIgnoreCase(R_CANCEL)) {
					str = "用户取消了支付";
				}
			}
			// strResult is kept in a field because orderOverListener reads it to choose the next
			// screen.
			orderDialog = new HintSingleDialog(this, R.style.MyDialog,
					orderOverListener, str);
			orderDialog.show();
		}
	}

	class GOBtnOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// "Back" drops the user data entered so far and returns to PaymentActivity.
			case R.id.order_last:
				app.userMesEtity.clearData();
				intent = new Intent(OrderMessageDialog.this,
						PaymentActivity.class);
				startActivity(intent);
				finish();
				break;

			case R.id.order_go:
				// 与银联建立连接进度框
				mLoadingDialog = ProgressDialog.show(mContext, "",
						"正在与银联建立连接中,请稍候...", true);
				// The progress box cannot be closed by an outside touch, so it stays up until the
				// request succeeds or fails.
				mLoadingDialog.setCanceledOnTouchOutside(false);
				// The phone number comes from the shared user data, not from this activity's
				// intent.
				String[][] params = {
						{ "orderId", bookId },
						{ "phone", app.userMesEtity.getPhone() } };
				LogBus.i(TAG, "NTUrl@params = " + Tools.arrayToString(params));
				NetApi.NTUrl(OrderMessageDialog.this, params,
						new NetResponseListener(OrderMessageDialog.this, true) {
							@Override
							protected void onSuccess(NetResponseResult response) {
								if (mLoadingDialog.isShowing())
									mLoadingDialog.dismiss();
								JSONObject json = response.getDataJSONObject();
								try {
									// If parsing fails, tnEntity keeps its earlier value, which is
									// null on the first attempt.
									tnEntity = ParseJSON.parseNt(json);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								String tn = tnEntity != null ? tnEntity.getTn() : null;
								// An empty or missing transaction number only dismisses the
								// progress box; no message is shown.
								if (tn != null && !tn.equals("")) {
									// 用交易流水号启动银联支付控件
									int ret = UPPayAssistEx.startPay(
											OrderMessageDialog.this, null, null,
											tn, "00");
									// Only these two codes prompt an install; any other return
									// means the plugin took over and will answer in
									// onActivityResult.
									if (ret == PLUGIN_NEED_UPGRADE
											|| ret == PLUGIN_NOT_INSTALLED) {
										// 需要重新安装控件
										installDialog = new HintDialog(
												OrderMessageDialog.this,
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
								if (mLoadingDialog.isShowing())
									mLoadingDialog.dismiss();
								LogBus.i(TAG, "failure content=" + content);
								// Non-empty server text is toasted and then also shown in the
								// dialog; an empty reply shows "支付失败" in the dialog only.
								if ((content != null) && !content.equals(""))
									Toast.makeText(OrderMessageDialog.this,
											content, Toast.LENGTH_SHORT).show();
								else
									content = "支付失败";
								errorDialog = new HintSingleDialog(
										OrderMessageDialog.this,
										R.style.MyDialog, listener, content);
								errorDialog.show();
								// The replaced text, not the original, is passed on to the base
								// handler.
								super.onFailure(error, content);
							}
						});
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 弹出提醒Dialog
	 */
	public HintSingleDialog.HintSingleOnClickListener listener = new HintSingleDialog.HintSingleOnClickListener() {
		@Override
		public void OnClick(View view) {
			switch (view.getId()) {
			case R.id.dialog_button_ok:
				// Acknowledging the error drops the user data and returns to PaymentActivity.
				errorDialog.dismiss();
				app.userMesEtity.clearData();
				Intent intent = new Intent(OrderMessageDialog.this,
						PaymentActivity.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 弹出提醒Dialog
	 */
	public HintDialog.HintOnClickListener installListener = new HintDialog.HintOnClickListener() {
		@Override
		public void OnClick(View view) {
			switch (view.getId()) {
			// Declining the install ends the payment the same way as "back": user data cleared,
			// PaymentActivity shown.
			case R.id.dialog_button_cancel:
				installDialog.dismiss();
				app.userMesEtity.clearData();
				Intent intent = new Intent(OrderMessageDialog.this,
						PaymentActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.dialog_button_ok:
				installDialog.dismiss();
				Intent installIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
				String title = "请选择";
				Intent.createChooser(installIntent, title);
				// Opens the plugin's download page with the VIEW intent; this screen stays open so
				// the user can try again.
				startActivity(installIntent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 弹出提醒Dialog
	 */
	public HintSingleDialog.HintSingleOnClickListener orderOverListener = new HintSingleDialog.HintSingleOnClickListener() {
		@Override
		public void OnClick(View view) {
			switch (view.getId()) {
			case R.id.dialog_button_ok:
				orderDialog.dismiss();
				// Only a success result goes to the order list; fail, cancel or an unknown result
				// returns to PaymentActivity.
				if (strResult.equalsIgnoreCase(R_SUCCESS)) {
					Intent intent = new Intent(OrderMessageDialog.this,
							AllOrderActivity.class);
					startActivity(intent);
					app.userMesEtity.clearData();
					finish();
				} else {
					Intent intent = new Intent(OrderMessageDialog.this,
							PaymentActivity.class);
					startActivity(intent);
					app.userMesEtity.clearData();
					finish();
				}
				break;

			default:
				break;
			}
		}
	};
}
