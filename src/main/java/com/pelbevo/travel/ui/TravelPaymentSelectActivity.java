/*
 * Lets the user pay for an order through one of three channels, then closes the screen with or
 * without a refresh result code. initView wires the row, radio and pay-button listeners, and
 * initData reads the order id, summary and price from the launching intent and copies them to
 * static fields on Constant. The chosen channel lives in payType. The pay button asks the server,
 * through NetApi.submitCruiseOrderPay, for channel-specific payment data and hands it to the
 * UnionPay plugin, Alipay's PayTask or the WeChat API. Outcomes come back through
 * onActivityResult, mHandler or the activity lifecycle, and end in toSuccess, which sets
 * CRUISE_ORDER_PAY_REFRESH, or toFail, which only finishes.
 */
package com.pelbevo.travel.ui;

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
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.DialogWaiting;
import com.pelbevo.core.widget.HintDialog;
import com.pelbevo.core.widget.HintSingleDialog;
import com.pelbevo.travel.manager.TravelConstant;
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

/**
 * 首页>选择交易方式
 */
public class TravelPaymentSelectActivity extends BaseActivity {

    /**
     * Set to this activity in initData and used as the context for network calls, dialogs and
     * toasts; it stays null until initData runs.
     */
    private Context mContext = null;

    /**
     * Read from the "activityType" extra and mirrored into Constant.projectType, which onStart
     * checks.
     */
    private String activityType;
    private String bookId; // 单号
    private String orderInfo;// 订单情况概述
    private String price;
    private TextView orderInfoText;
    private TextView payMoneyText;

    private LinearLayout unionpayLinear;// 银联
    private LinearLayout wxpayLinear;// 微信
    private LinearLayout alipayLinear;// 支付宝
    private RadioButton unionpayRadio;// 银联
    private RadioButton wxpayRadio; // 微信
    private RadioButton alipayRadio;// 支付宝
    private Button payBtn;

    private CustomApplication app;
    private SettingPreference settingsPreference;
    private User user;

    /**
     * Changed only by the radio and row listeners. The server payType codes differ from these
     * values: "1" for UnionPay, "5" for Alipay and "4" for WeChat.
     */
    private int payType = 1; // 支付方式：默认使用银联 1 银联 2支付宝 3微信
    // 银联结果状态码
    private String R_SUCCESS = "success"; // 成功
    private String R_FAIL = "fail"; // 失败
    private String R_CANCEL = "cancel"; // 取消

    /**
     * Filled from the server response in unionPay's success callback; only its tn value is read.
     */
    private TNEntity tnEntity = null;
    private Dialog errorDialog;
    private Dialog installDialog;
    private Dialog orderDialog;

    /**
     * Written by onActivityResult and read again by orderOverListener when the user confirms the
     * result dialog, so both steps see the same plugin result.
     */
    private String strResult;// 银联结果

    /**
     * Return codes of UPPayAssistEx.startPay that trigger the install prompt; any other return
     * value shows no prompt.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;
    private ProgressDialog mLoadingDialog = null;

    /**
     * 支付宝
     */
    public static final String PARTNER = "";
    public static final String SELLER = "";
    public static final String RSA_PRIVATE = "";
    public static final String RSA_PUBLIC = "";
    /**
     * The "what" code for messages posted from the Alipay worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Alipay resultStatus values checked in mHandler: ALIPAY_SUCCESS leads to toSuccess, while
     * ALIPAY_WAIT shows a pending toast but still ends in toFail.
     */
    private static final String ALIPAY_SUCCESS = "9000";
    private static final String ALIPAY_WAIT = "8000";
    /**
     * Shown by wxPay, and dismissed either in its failure callback or in onPause.
     */
    private DialogWaiting WxWaiting;
    /**
     * Created in wxPay's success callback and unregistered in onDestroy if it was ever created.
     */
    private IWXAPI WxApi;// 微信api

    /**
     * initView must run before initData, because initData writes the order summary and price into
     * the text views that initView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_payment_select, true);
        setTitle("订单支付");
        initView();
        initData();
    }

    public void initView() {
        // 订单载体
        orderInfoText = ((TextView) findViewById(R.id.order_name));
        // 金额
        payMoneyText = ((TextView) findViewById(R.id.pay_money));

        // 银联支付
        unionpayLinear = (LinearLayout) findViewById(R.id.unionpay_linear);
        // The listeners hold no state of their own, so all selection state ends up in payType and
        // the radios' checked flags.
        unionpayLinear.setOnClickListener(new MyOnclick());
        // 微信支付
        wxpayLinear = (LinearLayout) findViewById(R.id.wxpay_linear);
        wxpayLinear.setOnClickListener(new MyOnclick());
        // 支付宝支付
        alipayLinear = (LinearLayout) findViewById(R.id.alipay_linear);
        alipayLinear.setOnClickListener(new MyOnclick());

        // 银联支付
        unionpayRadio = ((RadioButton) findViewById(R.id.unionpay_radio));
        unionpayRadio.setClickable(true);
        // 支付宝支付
        alipayRadio = ((RadioButton) findViewById(R.id.alipay_radio));
        alipayRadio.setClickable(false);
        // 微信支付
        wxpayRadio = ((RadioButton) findViewById(R.id.wxpay_radio));
        wxpayRadio.setClickable(false);

        unionpayRadio.setOnClickListener(new MyOnClickListener());
        alipayRadio.setOnClickListener(new MyOnClickListener());
        wxpayRadio.setOnClickListener(new MyOnClickListener());

        payBtn = (Button) findViewById(R.id.pay_btn);
        payBtn.setOnClickListener(new MyOnclick());
    }

    /**
     * Loads the stored user, whose phone and password go into every payment request, then reads
     * the order extras. If getIntent returns null, the screen shows an error toast and finishes.
     */
    public void initData() {
        mContext = this;
        app = CustomApplication.sharedApp();
        settingsPreference = new SettingPreference(databaseHelper);
        user = settingsPreference.getUser();
        // 获取intent附加信息
        Intent intent = getIntent();
        if (intent != null) {
            activityType = intent.getStringExtra("activityType");
            bookId = intent.getStringExtra("bookId");
            orderInfo = intent.getStringExtra("orderInfo");
            price = intent.getStringExtra("price");
            orderInfoText.setText(orderInfo);
            // The price string is shown as received, with no formatting or validation; for example
            // "88.00" becomes "88.00元".
            payMoneyText.setText(price + "元");

            // Static copies shared beyond this class. onStart finishes the screen when projectType
            // is empty, so an empty activityType extra closes the screen as soon as it starts.
            Constant.orderInfo = orderInfo;
            Constant.orderPrice = price;
            Constant.projectType = activityType;
        } else {
            Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    /**
     * 单选按钮点击事件处理响应
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Keeps exactly one radio checked and payType in step with it, using the same logic as the
         * row cases in MyOnclick.
         */
        public void onClick(View v) {
            // 按钮选中事件
            switch (v.getId()) {
                case R.id.unionpay_radio:
                    payType = 1;
                    unionpayRadio.setChecked(true);
                    alipayRadio.setChecked(false);
                    wxpayRadio.setChecked(false);
                    break;
                case R.id.alipay_radio:
                    payType = 2;
                    unionpayRadio.setChecked(false);
                    alipayRadio.setChecked(true);
                    wxpayRadio.setChecked(false);
                    break;
                case R.id.wxpay_radio:
                    payType = 3;
                    unionpayRadio.setChecked(false);
                    alipayRadio.setChecked(false);
                    wxpayRadio.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the pay button and the three rows. For example, tapping the Alipay row sets payType
     * to 2 and checks only its radio; pressing pay then calls aliPay, which sends payType "5" to
     * the server.
     */
    private class MyOnclick implements View.OnClickListener {

        public void onClick(View v) {
            // 按钮选中事件
            switch (v.getId()) {
                case R.id.pay_btn:
                    if (payType == 1) {
                        unionPay();
                    } else if (payType == 2) {
                        aliPay();
                    } else if (payType == 3) {
                        // Refreshes the static order fields right before launching WeChat, so they
                        // hold this order's values at that moment even if something changed them
                        // after initData.
                        Constant.orderInfo = orderInfo;
                        Constant.orderPrice = price;
                        Constant.projectType = activityType;
                        wxPay();
                    }

                    break;
                // 三个支付方式的线性布局
                case R.id.unionpay_linear:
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
                case R.id.wxpay_linear:
                    payType = 3;
                    unionpayRadio.setChecked(false);
                    alipayRadio.setChecked(false);
                    wxpayRadio.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 银联支付
     */
    private void unionPay() {
        // An indeterminate progress dialog. Both network callbacks dismiss it, before the plugin
        // opens or before the error dialog appears.
        mLoadingDialog = ProgressDialog.show(mContext, "",
                "正在与银联建立连接中,请稍候...", true);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        // The UnionPay request carries the order id, the stored user's phone and password, and
        // server payType "1".
        String[][] params = new String[][]{{"orderId", bookId},
                {"phone", user.getPhone()}, {"password", user.getPassword()},
                {"payType", "1"}};

        // On success the response data is parsed into tnEntity and its tn transaction number goes
        // to the plugin. A null or empty tn starts nothing and leaves the screen open.
        NetApi.submitCruiseOrderPay(mContext, params,
                new NetResponseListener(mContext, true) {
                    @Override
                    protected void onSuccess(final NetResponseResult response) {
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        JSONObject json = response.getDataJSONObject();
                        try {
                            tnEntity = ParseJSON.parseNt(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //NT流水号
                        String tn = tnEntity.getTn();
                        if (tn != null && !tn.equals("")) {
                            String serverMode = "00";
                            // The outcome of a started payment arrives later in onActivityResult.
                            // If startPay reports the plugin missing (-1) or outdated (2), an
                            // install prompt is shown instead.
                            int ret = UPPayAssistEx
                                    .startPay(
                                            TravelPaymentSelectActivity.this,
                                            null, null, tn, serverMode);
                            if (ret == PLUGIN_NEED_UPGRADE
                                    || ret == PLUGIN_NOT_INSTALLED) {
                                String msg = "完成购买需要安装银联支付控件，是否安装？";
                                installDialog = new HintDialog(
                                        TravelPaymentSelectActivity.this,
                                        R.style.MyDialog, installListener, msg);
                                installDialog.show();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Throwable error, String content) {
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        // A non-empty server message is shown as a toast and also used as the
                        // dialog text; otherwise a generic failure text is used. Either way,
                        // confirming the dialog runs listener, which calls toFail.
                        if (content != null && !content.equals("")) {
                            Toast.makeText(TravelPaymentSelectActivity.this,
                                    content, Toast.LENGTH_SHORT).show();
                        } else {
                            content = "支付失败";
                        }
                        errorDialog = new HintSingleDialog(
                                TravelPaymentSelectActivity.this,
                                R.style.MyDialog, listener, content);
                        errorDialog.show();
                        // The base handler receives the possibly replaced content, never an empty
                        // one.
                        super.onFailure(error, content);
                    }
                });
    }

    /**
     * Shared by the failure dialogs of all three payment methods. OK closes the dialog and
     * finishes the activity without a result code.
     */
    public HintSingleDialog.HintSingleOnClickListener listener = new HintSingleDialog.HintSingleOnClickListener() {

        public void OnClick(View v) {

            switch (v.getId()) {
                case R.id.dialog_button_ok:
                    errorDialog.dismiss();

                    toFail();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * OK dismisses the prompt and opens the plugin download page in a viewer while this activity
     * stays open. Cancel dismisses the prompt and finishes through toFail.
     */
    public HintDialog.HintOnClickListener installListener = new HintDialog.HintOnClickListener() {

        public void OnClick(View v) {

            switch (v.getId()) {
                case R.id.dialog_button_ok:
                    installDialog.dismiss();

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
                    Intent.createChooser(intent, "请选择");
                    startActivity(intent);
                    break;
                case R.id.dialog_button_cancel:
                    installDialog.dismiss();
                    toFail();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Receives the UnionPay plugin's result. A null Intent returns at once and leaves the screen
     * as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        if (data == null) {
            return;
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
        strResult = data.getExtras().getString("pay_result");
        if (strResult.equalsIgnoreCase(R_SUCCESS)) {
            msg = "支付成功！";
        } else if (strResult.equalsIgnoreCase(R_FAIL)) {
            msg = "支付失败！";
        } else if (strResult.equalsIgnoreCase(R_CANCEL)) {
            msg = "用户取消了支付";
        }

        // 显示支付完成信息
        orderDialog = new HintSingleDialog(this, R.style.MyDialog,
                orderOverListener, msg);
        orderDialog.show();
    }

    /**
     * Only a success result, matched ignoring case, sets the refresh result code through
     * toSuccess; fail, cancel and anything else finish without it.
     */
    public HintSingleDialog.HintSingleOnClickListener orderOverListener = new HintSingleDialog.HintSingleOnClickListener() {

        public void OnClick(View v) {

            switch (v.getId()) {
                case R.id.dialog_button_ok:
                    orderDialog.dismiss();
                    if (strResult.equalsIgnoreCase(R_SUCCESS)) {
                        toSuccess();
                    } else {
                        toFail();
                    }
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Requests an Alipay order string with server payType "5" and passes it to PayTask. No loading
     * dialog is shown here, and the listener is built with false where the other two channels pass
     * true.
     */
    private void aliPay() {
        // 查询网络对应票据
        String[][] params = new String[][]{{"orderId", bookId},
                {"phone", user.getPhone()}, {"password", user.getPassword()},
                {"appId", "YOUR_ALIPAY_APP_ID"}, {"payType", "5"}};

        NetApi.submitCruiseOrderPay(mContext,
                params, new NetResponseListener(mContext,
                        false) {
                    @Override
                    protected void onSuccess(final NetResponseResult response) {
                        JSONObject json = response
                                .getDataJSONObject();
                        // optString yields an empty string when params is absent, and that string
                        // is still passed to PayTask.
                        final String aliTn = json
                                .optString("params");
                        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                        // thread and posts its raw result string to mHandler, which handles it on
                        // the main thread.
                        Runnable payRunnable = new Runnable() { // 异步调用支付宝支付
                            // 成功返回9000
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(
                                        TravelPaymentSelectActivity.this);
                                // 调用支付接口
                                String result = alipay.pay(aliTn);
                                Message msg2 = new Message();
                                msg2.what = SDK_PAY_FLAG;
                                msg2.obj = result;
                                mHandler.sendMessage(msg2);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    @Override
                    protected void onFailure(Throwable error,
                                             String content) {
                        if (content != null
                                && !content.equals("")) {
                            Toast.makeText(
                                    TravelPaymentSelectActivity.this,
                                    content, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            content = "支付失败";
                        }
                        errorDialog = new HintSingleDialog(
                                TravelPaymentSelectActivity.this,
                                R.style.MyDialog, listener,
                                content);
                        errorDialog.show();
                        super.onFailure(error, content);
                    }
                });
    }


    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper and runs handleMessage there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the raw result string, and only resultStatus decides the
                    // outcome. For example, "9000" gives a completion toast and toSuccess, "8000"
                    // gives a pending toast and toFail, and anything else gives a failure toast
                    // and toFail.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    LogBus.e("  aliResultStatus", "   " + resultStatus);
                    // TextUtils.equals returns false for a null status, so a missing status takes
                    // the failure branch.
                    if (TextUtils.equals(resultStatus, ALIPAY_SUCCESS)) {
                        Toast.makeText(mContext, "支付完成", Toast.LENGTH_SHORT).show();
                        toSuccess();
                    } else if (TextUtils.equals(resultStatus, ALIPAY_WAIT)) {
                        Toast.makeText(mContext, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();
                        toFail();
                    } else {
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                        toFail();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 微信支付接口
     */
    private void wxPay() {
        // The success callback never dismisses this dialog; it closes in onPause once this screen
        // is paused, or in onFailure.
        WxWaiting = DialogWaiting.show(this);
        // bookId is sent both as orderId and as requireId, with server payType "4".
        String[][] params = new String[][]{{"orderId", bookId},
                {"requireId", bookId}, {"phone", user.getPhone()},
                {"password", user.getPassword()},
                {"appId", "YOUR_WECHAT_APP_ID"}, {"payType", "4"}};
        NetApi.submitCruiseOrderPay(mContext, params,
                new NetResponseListener(mContext, true) {
                    @Override
                    protected void onSuccess(final NetResponseResult response) {
                        JSONObject dataJSONObject = response
                                .getDataJSONObject();
                        try {
                            // getJSONObject throws when params is absent, and the catch below only
                            // logs it, so no request reaches WeChat and the screen stays open.
                            JSONObject json = dataJSONObject
                                    .getJSONObject("params");
                            // 调用微信进行支付
                            String appid = "YOUR_WECHAT_APP_ID";
                            WxApi = WXAPIFactory
                                    .createWXAPI(
                                            TravelPaymentSelectActivity.this,
                                            appid);
                            WxApi.registerApp(appid);
                            // Without WeChat installed, only a toast is shown and the screen stays
                            // open, so another channel can be picked.
                            if (!WxApi
                                    .isWXAppInstalled()) {
                                Toast.makeText(
                                        TravelPaymentSelectActivity.this,
                                        "没有安装微信", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // Each PayReq field is copied from the params object by key;
                                // optString turns any absent key into an empty string.
                                PayReq req = new PayReq();
                                req.appId = appid;
                                req.partnerId = json
                                        .optString("partnerid");
                                req.prepayId = json
                                        .optString("prepayid");
                                req.nonceStr = json
                                        .optString("nonceStr");
                                req.timeStamp = json
                                        .optString("timeStamp");
                                req.packageValue = json
                                        .optString("packageStr");
                                req.sign = json
                                        .optString("paySign");
                                WxApi.sendReq(req);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailure(Throwable error,
                                             String content) {
                        if (WxWaiting != null
                                && WxWaiting.isShowing()) {
                            WxWaiting.dismiss();
                        }
                        if (content != null
                                && !content.equals("")) {
                            Toast.makeText(
                                    TravelPaymentSelectActivity.this,
                                    content, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            content = "支付失败";
                        }
                        errorDialog = new HintSingleDialog(
                                TravelPaymentSelectActivity.this,
                                R.style.MyDialog, listener,
                                content);
                        errorDialog.show();
                        super.onFailure(error, content);
                    }
                });

    }

    /**
     * Also closes the WeChat waiting dialog, which is left showing after a successful server
     * response.
     */
    @Override
    protected void onPause() {
        if (WxWaiting != null
                && WxWaiting.isShowing()) {
            WxWaiting.dismiss();
        }
        super.onPause();
    }

    /**
     * Leaving through the title-bar button goes through toFail, so no refresh result is set.
     */
    @Override
    protected void handleTitleBarLeftButtonEvent() {
        super.handleTitleBarLeftButtonEvent();
        toFail();
    }

    /**
     * The back key finishes through toFail and returns false, so the event is reported as not
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toFail();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Runs after onCreate, so Constant.projectType has already been set from the intent. It is
     * checked again on every restart, and when it is empty the screen ends at once with the
     * refresh result code.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (ValidateUtils.isEmpty(Constant.projectType)) {
            setResult(TravelConstant.CRUISE_ORDER_PAY_REFRESH);
            finish();
        }
    }

    /**
     * The exit for failure, cancel and back navigation: it finishes without setting a result.
     */
    private void toFail() {
        finish();
    }

    /**
     * The exit after a confirmed payment; apart from onStart's early exit, it is the only path
     * that sets CRUISE_ORDER_PAY_REFRESH for the caller.
     */
    private void toSuccess() {
        setResult(TravelConstant.CRUISE_ORDER_PAY_REFRESH);
        finish();
    }

    /**
     * Unregisters the WeChat API object if wxPay's success callback created one.
     */
    @Override
    protected void onDestroy() {
        if (WxApi != null) {
            WxApi.unregisterApp(); // 反注册
        }
        super.onDestroy();
    }

}
