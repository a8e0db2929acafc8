/*
 * Lets the user pick one of three payment channels for an order and starts that channel's payment
 * SDK. initData reads the order name, price, book id and source page from Intent extras, copies
 * them into Constant fields and loads the stored user. That user's phone and password go into
 * every payment request. The pay button dispatches on payType: UnionPay and Alipay each ask the
 * server for a transaction token, and WeChat asks for signed request parameters, which are then
 * handed to the matching SDK. UnionPay results arrive in onActivityResult and Alipay results
 * through mHandler; most outcomes end in toSuccess or toFail, which pick the next screen from
 * activityType.
 */
package com.pelbevo.cbus.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelbevo.cbus.entity.TNEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PayResult;
import com.pelbevo.core.widget.DialogWaiting;
import com.pelbevo.core.widget.HintDialog;
import com.pelbevo.core.widget.HintSingleDialog;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.calmefen.hdbus.R;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************
 * 
 * @Description 支付方式选择
 * 
 ******************************************/
public class PaymentSelectActivity extends BaseActivity {
	public final static String PARTNER = "";
	public final static String SELLER = "";
	public final static String RSA_PRIVATE = "";// pkcs8 rsa秘钥
	public final static String RSA_PUBLIC = "";// pkcs8 rsa公钥
	/**
	 * Tags the Alipay result posted from the worker thread; mHandler acts only on this value.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Compared as strings against resultStatus; only 9000 leads to toSuccess, while 8000 and every
	 * other status go to toFail.
	 */
	private static final String ALIPAY_SUCCESS = "9000";// 支付成功
	private static final String ALIPAY_WAIT = "8000";// 支付结果未知

	private Context mContext = null;
	private TextView lineNameText, payMoneyText;
	private LinearLayout unionpayLinear, wxpayLinear,alipayLinear;//银联,微信，支付宝
	private RadioButton unionpayRadio, wxpayRadio,alipayRadio;//银联,微信支付按钮，支付宝
	private Button payBtn;
	/**
	 * Defaults to UnionPay, the only radio button left clickable in initView; a value outside 1 to
	 * 3 makes the pay button do nothing.
	 */
	private int payType = 1; // 支付类型(银联：1,支付宝:2，微信:3)
	private String price;//票价
	/**
	 * Set in onActivityResult from the UnionPay plugin and read again by orderOverListener once
	 * the user confirms the result dialog.
	 */
	private String strResult;// 支付结果
	/**
	 * These three are matched case-insensitively against strResult; a value matching none of them
	 * gives an empty dialog message and ends in toFail.
	 */
	private String R_SUCCESS = "success";// 支付成功
	private String R_FAIL = "fail";// 支付失败
	private String R_CANCEL = "cancel";// 用户取消
	private TNEntity tnEntity = null;// 支付实体
	private ProgressDialog mLoadingDialog = null;// 支付加载
	private IWXAPI  WxApi;//微信支付
	private User user;//用户实体
	private SettingPreference settingsPreference;
	private CustomApplication app;//全局对象
	/**
	 * activityType must be non-null by the time toFail or toSuccess runs, because both call equals
	 * on it.
	 */
	private String activityType,bookId,orderName;//页面来源控制
	private DialogWaiting WxWaiting;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string from PayTask.pay, and only its resultStatus
				// decides the branch below.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				LogBus.e("  aliResultStatus", "   " + resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, ALIPAY_SUCCESS)) {
					Toast.makeText(mContext, "支付完成", Toast.LENGTH_SHORT).show();
					toSuccess();
				} else if (TextUtils.equals(resultStatus, ALIPAY_WAIT)) {
					// “8000”代表支付结果还在等待确认
					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
					toFail();
				} else {
					// 其他值判断为支付失败
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
					toFail();
				}
				break;

			}
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_select, true);
		setTitle("订单支付");
		// initView must run before initData, because initData writes the order name and price into
		// the TextViews that initView looks up.
		initView();
		initData();

	}

	/**
	 * 渲染界面
	 */
	public void initView() {
		lineNameText = (TextView) findViewById(R.id.order_name);
		payMoneyText = (TextView) findViewById(R.id.pay_money);
		unionpayLinear = (LinearLayout) findViewById(R.id.unionpay_linear);// 银联
		unionpayLinear.setOnClickListener(new MyOnclick());
		wxpayLinear = (LinearLayout) findViewById(R.id.wxpay_linear);// 微信
		wxpayLinear.setOnClickListener(new MyOnclick());
		alipayLinear=(LinearLayout)findViewById(R.id.alipay_linear);//支付宝
		alipayLinear.setOnClickListener(new MyOnclick());
		unionpayRadio = (RadioButton) findViewById(R.id.unionpay_radio);
		// Only the UnionPay radio reacts to taps directly; the other two change state when their
		// surrounding rows are tapped, which MyOnclick handles.
		unionpayRadio.setClickable(true);
		alipayRadio=(RadioButton)findViewById(R.id.alipay_radio);
		alipayRadio.setClickable(false);
		wxpayRadio = (RadioButton) findViewById(R.id.wxpay_radio);
		wxpayRadio.setClickable(false);
		unionpayRadio.setOnClickListener(new MyOnClickListener());
		alipayRadio.setOnClickListener(new MyOnClickListener());
		wxpayRadio.setOnClickListener(new MyOnClickListener());
		payBtn = (Button) findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(new MyOnclick());

	}

	/**
	 * 加载数据
	 */
	public void initData() {
		mContext = this;
		app = CustomApplication.sharedApp();// 全局对象
		settingsPreference = new SettingPreference(databaseHelper);
		// The stored user must be non-null, since each payment method reads its phone and password
		// when the pay button is pressed.
		user = settingsPreference.getUser();
		Intent it = getIntent();
		// With a null Intent the activity shows a toast and finishes without reading any extras.
		if (it != null) {
			// activityType: Activity页面来源
			activityType=it.getStringExtra("activityType");
			bookId=it.getStringExtra("bookId");
			orderName=it.getStringExtra("orderName");
			price=it.getStringExtra("price");
			lineNameText.setText(orderName);
			payMoneyText.setText(price+"元");	
			// The static Constant fields get the same order details, and the WeChat branch of the
			// pay button writes them again just before wxPay.
			Constant.orderInfo=orderName;
			Constant.orderPrice=price;
			Constant.projectType=activityType;
		} else {
			Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
			finish();
		}

	}


	/**
	 * 支付选择按钮事件
	 */
	class MyOnClickListener implements View.OnClickListener {

		/**
		 * Keeps payType and the three radio buttons in step so exactly one is checked; MyOnclick
		 * repeats the same mapping for taps on the rows.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.unionpay_radio:
				payType = 1;
				unionpayRadio.setChecked(true);
				alipayRadio.setChecked(false);
				wxpayRadio.setChecked(false);
				break;
			case R.id.alipay_radio://支付宝
				payType = 2;
				unionpayRadio.setChecked(false);
				alipayRadio.setChecked(true);
				wxpayRadio.setChecked(false);
				break;
			case R.id.wxpay_radio:
				payType=3;
				unionpayRadio.setChecked(false);
				alipayRadio.setChecked(false);
				wxpayRadio.setChecked(true);
				break;
			}
		}
	}

	/**
	 * 支付button事件
	 */
	private class MyOnclick implements View.OnClickListener {

		/**
		 * A row tap only changes payType, and the pay button reads payType to start exactly one
		 * channel.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pay_btn:
				if (payType == 1) {
					unionPay();
				}else if(payType==2){
					aliPay();//支付宝支付
				}else if(payType==3){//微信
					Constant.orderInfo=orderName;
					Constant.orderPrice=price;
					Constant.projectType=activityType;
					wxPay();
				}
				break;
			case R.id.unionpay_linear://银联
				payType = 1;
				unionpayRadio.setChecked(true);
				alipayRadio.setChecked(false);
				wxpayRadio.setChecked(false);
				break;
			case R.id.alipay_linear:
				payType = 2;
				unionpayRadio.setChecked(false);
				alipayRadio.setChecked(true);
				wxpayRadio.setChecked(false);
				break;
			case R.id.wxpay_linear://微信支付
				payType = 3;
				unionpayRadio.setChecked(false);
				alipayRadio.setChecked(false);
				wxpayRadio.setChecked(true);
				break;
			}
		}

	}

	/**
	 * Each dialog field is reassigned whenever its dialog is shown, and the matching listener
	 * dismisses it, so a listener must only fire after its dialog exists.
	 */
	private Dialog installDialog, errorDialog, orderDialog;

	/**
	 * 银联支付
	 */
	private void unionPay() {
		// Not dismissable by an outside touch; both network callbacks dismiss it before doing
		// anything else.
		mLoadingDialog = ProgressDialog.show(mContext, "", "正在与银联建立连接中,请稍候...", true);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		// The same book id is sent as both orderId and requireId, together with the user's
		// credentials.
		String[][] params = { 
				{ "orderId", bookId }, 
				{ "requireId", bookId },
				{ "phone", user.getPhone() }, 
				{ "password", user.getPassword() },
				};
		NetApi.NTUrl(mContext, params, new NetResponseListener(mContext, true) {

			@Override
			protected void onSuccess(NetResponseResult response) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				JSONObject json = response.getDataJSONObject();
				try {
					tnEntity = ParseJSON.parseNt(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// startPay runs only when the server returned a non-empty tn; otherwise the
				// callback ends with the loading dialog already closed.
				String tn = tnEntity.getTn();
				if (tn != null && !tn.equals("")) {
					// 启动银联支付控件，tn 为交易流水号，"00" 为正式环境
					int ret = UPPayAssistEx.startPay(PaymentSelectActivity.this, null, null, tn, "00");
					// Only the two plugin codes defined further down bring up the install prompt;
					// any other return code leaves the outcome to onActivityResult.
					if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
						installDialog = new HintDialog(PaymentSelectActivity.this, R.style.MyDialog, installListener, "完成购买需要安装银联支付控件，是否安装？");
						installDialog.show();
					}
				}
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// A non-empty server message is shown as a toast and also in the dialog; an empty
				// one is replaced by the generic failure text, so the dialog is never blank.
				if (content != null && !content.equals("")) {
					Toast.makeText(PaymentSelectActivity.this, content, Toast.LENGTH_SHORT).show();
				} else {
					content = "支付失败";
				}
				errorDialog = new HintSingleDialog(PaymentSelectActivity.this, R.style.MyDialog, listener, content);
				errorDialog.show();
				// The base listener receives the message after any replacement made above.
				super.onFailure(error, content);
			}
		});
	}

	/***
	 * 支付错误结果
	 */
	public HintSingleDialog.HintSingleOnClickListener listener = new HintSingleDialog.HintSingleOnClickListener() {

		// Shared by all three channels' network failures; confirming the error dialog leaves the
		// page through toFail.
		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_button_ok:
				errorDialog.dismiss();
				toFail();
				break;
			}
		}
	};

	/**
	 * 用户没有安装银联支付控件提示
	 */
	public HintDialog.HintOnClickListener installListener = new HintDialog.HintOnClickListener() {

		// Cancel gives up the payment through toFail; OK opens the plugin download page in a
		// viewer and keeps this activity open.
		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_button_cancel:
				installDialog.dismiss();
				toFail();
				break;
			case R.id.dialog_button_ok:
				installDialog.dismiss();
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
				Intent.createChooser(it, "请选择");
				startActivity(it);
				break;
			}
		}
	};

	/**
	 * 处理银联手机支付控件返回的支付结果
	 * 
	 * @param data
	 *            银联返回的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored, and the user stays on this page.
		if (data == null) {
			return;
		}
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功,支付失败,支付取消
		 */
		String msg = "";
		// pay_result is compared case-insensitively, so SUCCESS and success both count; any other
		// string leaves msg empty.
		strResult = data.getExtras().getString("pay_result");
		if (strResult.equalsIgnoreCase(R_SUCCESS)) {
			msg = "支付成功！";
		} else if (strResult.equalsIgnoreCase(R_FAIL)) {
			msg = "支付失败！";
		} else if (strResult.equalsIgnoreCase(R_CANCEL)) {
			msg = "用户取消了支付";
		}

		// Navigation waits until the user confirms this dialog, which orderOverListener handles.
		orderDialog = new HintSingleDialog(PaymentSelectActivity.this, R.style.MyDialog, orderOverListener, msg);
		orderDialog.show();
	}

	/***
	 * 支付完成
	 */
	public HintSingleDialog.HintSingleOnClickListener orderOverListener = new HintSingleDialog.HintSingleOnClickListener() {

		public void OnClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_button_ok:
				orderDialog.dismiss();
				// success goes to toSuccess, while fail, cancel or any other stored value goes to
				// toFail.
				if (strResult.equalsIgnoreCase(R_SUCCESS)) {
					toSuccess();
				} else {
					toFail();
				}
				break;
			}
		}
	};

	/**
	 * Return codes of UPPayAssistEx.startPay meaning the plugin is missing or out of date;
	 * unionPay checks for them.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;// 没有安装插件
	private static final int PLUGIN_NEED_UPGRADE = 2;// 需要更新插件
	
	/**
	 * 阿里支付宝支付
	 */
	private void aliPay() {
		String[][] params = { 
				{ "orderId", bookId },
				{ "requireId", bookId }, 
				{ "phone", user.getPhone() },
				{ "password", user.getPassword() },
				};
			
		// Unlike UnionPay and WeChat, Alipay shows no local loading dialog while the request runs.
		NetApi.AliPayUrl(mContext, params, new NetResponseListener(mContext, false) {
			@Override
			protected void onSuccess(NetResponseResult responses) {
				// The server-built order string under params is passed to PayTask.pay unchanged.
				final String  aliTn=responses.getDataJSONObject().optString("params");
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(PaymentSelectActivity.this);
						// PayTask.pay blocks until Alipay returns, which is why it runs on its own
						// thread; the result string goes to mHandler tagged with SDK_PAY_FLAG.
						String result = alipay.pay(aliTn);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
			
			@Override
			protected void onFailure(Throwable error, String content) {
				if (content != null && !content.equals("")) {
	                Toast.makeText(PaymentSelectActivity.this,content, Toast.LENGTH_SHORT).show();
                } else {
                    content = "支付失败";
                }
                errorDialog = new HintSingleDialog(PaymentSelectActivity.this, R.style.MyDialog, listener, content);
                errorDialog.show();
				super.onFailure(error, content);
			}
		});
	}
	/**
	 * 微信支付
	 */
	private void wxPay(){
		// The waiting dialog is dismissed on failure, when WeChat is not installed, or in onPause
		// once another app comes to the front.
		WxWaiting=DialogWaiting.show(this);
		String payStyle="4";//微信支付方式
		String wxAppID="WX_APP_ID_PLACEHOLDER";
		String[][] params={
				{"orderId", bookId },
				{"requireId", bookId },
				{ "phone", user.getPhone() }, 
				{ "password", user.getPassword() }, 
				{"appId",wxAppID},
				{"payType", payStyle }
				};
		NetApi.WXPayUrl(mContext, params, new NetResponseListener(mContext, true) {
			
			@Override
			protected void onSuccess(NetResponseResult responses) {
				JSONObject dataJSONObject = responses.getDataJSONObject();
				try {
					// A missing params object throws here and is caught below, where the stack
					// trace is printed.
					JSONObject json=dataJSONObject.getJSONObject("params");
					
					String appid=wxAppID;
					WxApi=WXAPIFactory.createWXAPI(PaymentSelectActivity.this, appid);
					
					if(!WxApi.isWXAppInstalled()){
						Toast.makeText(PaymentSelectActivity.this, "没有安装微信", Toast.LENGTH_SHORT).show();
						WxWaiting.dismiss();
					}else{
						// Each field is copied by key from the server's params object; optString
						// turns an absent key into an empty string.
						PayReq req=new PayReq();
						req.appId=appid;
						req.partnerId=json.optString("partnerid");
						req.prepayId=json.optString("prepayid");
						req.nonceStr=json.optString("nonceStr");
						req.timeStamp=json.optString("timeStamp");
						req.packageValue=json.optString("packageStr");
						req.sign=json.optString("paySign");
						// The app id is registered before sending, and the same IWXAPI is
						// unregistered in onDestroy.
						WxApi.registerApp(appid);
						WxApi.sendReq(req);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			protected void onFailure(Throwable error, String content) {
				if(WxWaiting!=null&&WxWaiting.isShowing()){
					WxWaiting.dismiss();
				}
				if (content != null && !content.equals("")) {
	                Toast.makeText(PaymentSelectActivity.this,content, Toast.LENGTH_SHORT).show();
                } else {
                    content = "支付失败";
                }
                errorDialog = new HintSingleDialog(PaymentSelectActivity.this, R.style.MyDialog, listener, content);
                errorDialog.show();
				super.onFailure(error, content);
			}

			

			
		});
		
	}
	@Override
	protected void onPause() {
		if(WxWaiting!=null&&WxWaiting.isShowing()){
			WxWaiting.dismiss();
		}		
		super.onPause();
	}
	@Override
	protected void handleTitleBarLeftButtonEvent() {
		super.handleTitleBarLeftButtonEvent();
		// Pressing the title-bar back button also counts as a failed payment.
		toFail();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through toFail, which decides whether to open
		// PaymentActivity before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toFail();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 支付失败返回
	 */
	private void toFail() {
		// Only for the cbus_CommonOrderDetailActivity source, the app's cached user-message data
		// is cleared and PaymentActivity is opened; any other source just finishes back to the
		// caller.
		if(activityType.equals("cbus_CommonOrderDetailActivity")){
			app.userMesEtity.clearData();
			Intent intent = new Intent(PaymentSelectActivity.this, PaymentActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 支付成功返回
	 */
	private void toSuccess() {
		
		// Same source check as toFail, but the next screen is AllOrderActivity.
		if(activityType.equals("cbus_CommonOrderDetailActivity")){
			app.userMesEtity.clearData();
			Intent intent = new Intent(PaymentSelectActivity.this, AllOrderActivity.class);
			startActivity(intent);
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		// WxApi is created only after a successful WeChat response, so it can still be null here.
		if(WxApi!=null){
			WxApi.unregisterApp();
		}
		super.onDestroy();
	}

}
