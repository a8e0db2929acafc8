/*
 * Lets the user choose UnionPay, Alipay or WeChat Pay for an order whose id, name, price and type
 * arrive as Intent extras, then starts that channel's SDK. initView wires row, radio and
 * pay-button clicks that set payType, and initData reads the extras and also copies them into
 * static Constant fields that onStart checks. The pay button sends the order id and the stored
 * user's phone and password to the server through NetApi, and passes the returned channel
 * parameters to the SDK. UnionPay results come back through onActivityResult, and Alipay results
 * through a worker thread posting to mHandler. Every result ends in toSuccess, which sets
 * SPECIAL_ORDER_REFRESH and finishes, or toFail, which finishes without setting a result.
 */
package com.pelbevo.special.ui;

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
import com.pelbevo.special.manager.SpecialConstant;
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
 * Payment screen opened for one order; the order's state is shared with other screens through
 * static Constant fields.
 */
public class SpecialPaymentSelectActivity extends BaseActivity {

    // 商户PID
    public static final String PARTNER = "";
    // 商户收款账号
    public static final String SELLER = "";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_PUBLIC = "";

    /**
     * Assigned in initData, so it stays null until onCreate has run; the handler, toasts and
     * network calls all use it.
     */
    private Context mContext = null;
    /***************************
     * used in UPPayAssistEx
     ***************************/
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;

    /*************************
     * used for WXPay
     *************************/
    private IWXAPI WxApi;
    /**
     * Shown when wxPay starts; it is dismissed on request failure, when WeChat is not installed,
     * and in onPause.
     */
    private DialogWaiting WxWaiting;

    /**********************
     * used for AliPay
     **********************/
    private static final int SDK_PAY_FLAG = 1;

    /**********************************************************
     * 支付方式，1为银联支付，2为支付宝支付，3为微信支付,默认为银联支付
     **********************************************************/
    private int payType = 1;

    /**
     * Compared against PayResult.getResultStatus in mHandler; only this status counts as a
     * completed payment.
     */
    private static final String ALIPAY_SUCCESS = "9000";
    private static final String ALIPAY_WAIT = "8000";/* 支付结果确认中 */
    /**
     * 支付好的订单信息
     */
    private TextView orderInfoText;   //订单信息
    private TextView payMoneyText;   //订单金额
    /**
     * 用户选择支付方式
     */
    private LinearLayout unionpayLinear;   //银联
    private LinearLayout alipayLinear;   //支付宝
    private LinearLayout wxpayLinear;   //微信
    private RadioButton unionpayRadio;   //银联radio
    private RadioButton alipayRadio;   //支付宝radio
    private RadioButton wxpayRadio;   //微信radio
    /**
     * 支付按钮
     */
    private Button payBtn;

    /**
     * 银联支付返回结果：
     */
    private String R_SUCCESS = "success";
    /**
     * Matched case-insensitively against the plugin's pay_result extra in onActivityResult and
     * orderOverListener.
     */
    private String R_FAIL = "fail";
    private String R_CANCEL = "cancel";

    /**
     * 用户
     */
    private User user;
    private SettingPreference settingsPreference;
    /**
     * 接收intent值
     */
    private String bookId;   //订单id
    private String orderName;   //订单名称、详情
    private String price;   //缴费金额--价格
    /**
     * Also copied to Constant.projectType; if it is empty, onStart closes the screen at once with
     * the refresh result.
     */
    private String activityType;   //表明项目类型

    private CustomApplication app;

    /**
     * Filled from the server response in unionPay; its tn value is the transaction number handed
     * to the UnionPay plugin.
     */
    private TNEntity tnEntity = null; //银联交易流水号
    private ProgressDialog mLoadingDialog = null;
    /**
     * Kept as a field because orderOverListener reads it after the result dialog is closed, which
     * is later than onActivityResult.
     */
    private String strResult;

    /***************************************************************
     * 处理支付宝支付返回的结果
     **************************************************************/
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler was built on the thread that constructed the activity, so this runs on
            // the UI thread and can show toasts and finish the activity safely after PayTask
            // returns on its worker thread.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw result string returned by PayTask.pay into status and result
                    // parts.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    LogBus.e("  aliResultStatus", "   " + resultStatus);

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, ALIPAY_SUCCESS)) {
                        Toast.makeText(mContext, "支付完成", Toast.LENGTH_SHORT).show();
                        toSuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, ALIPAY_WAIT)) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            // A pending status still closes the screen without the refresh result,
                            // so the caller treats it the same as a failure.
                            toFail();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                            toFail();
                        }
                    }
                    break;
                }

            }
        }
    };

    /*********************************************************************
     * 用于判断银联支付控件是否安装
     ********************************************************************/
    private Dialog installDialog;
    /**
     * Reused by the failure paths of all three channels; its OK button goes through listener to
     * toFail.
     */
    private Dialog errorDialog;
    private Dialog orderDialog;
    /**
     * Handles the failure dialog: OK dismisses it and closes the screen without a result.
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
     * Handles the install prompt: Cancel closes the screen, while OK opens the plugin download
     * page in another app and leaves this screen open.
     */
    public HintDialog.HintOnClickListener installListener = new HintDialog.HintOnClickListener() {
        public void OnClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_button_cancel:
                    installDialog.dismiss();
                    toFail();
                    break;
                case R.id.dialog_button_ok:
                    installDialog.dismiss();
                    Intent it = new Intent("android.intent.action.VIEW", Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));

                    Intent.createChooser(it, "请选择");
                    startActivity(it);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_payment_select, true);
        setTitle("订单支付");

        // initView must run first because initData writes the order name and price into the views
        // it looks up.
        initView();
        initData();
    }

    public void initView() {
        orderInfoText = (TextView) findViewById(R.id.order_name);
        payMoneyText = (TextView) findViewById(R.id.pay_money);
        unionpayLinear = (LinearLayout) findViewById(R.id.unionpay_linear);
        unionpayLinear.setOnClickListener(new MyOnclick());
        wxpayLinear = (LinearLayout) findViewById(R.id.wxpay_linear);
        wxpayLinear.setOnClickListener(new MyOnclick());
        alipayLinear = (LinearLayout) findViewById(R.id.alipay_linear);
        alipayLinear.setOnClickListener(new MyOnclick());
        unionpayRadio = (RadioButton) findViewById(R.id.unionpay_radio);
        unionpayRadio.setClickable(true);
        alipayRadio = (RadioButton) findViewById(R.id.alipay_radio);
        alipayRadio.setClickable(false);
        wxpayRadio = (RadioButton) findViewById(R.id.wxpay_radio);
        wxpayRadio.setClickable(false);

        // Radio clicks go through MyOnClickListener, which applies the same selection logic as the
        // row clicks in MyOnclick.
        unionpayRadio.setOnClickListener(new MyOnClickListener());
        alipayRadio.setOnClickListener(new MyOnClickListener());
        wxpayRadio.setOnClickListener(new MyOnClickListener());
        payBtn = (Button) findViewById(R.id.pay_btn);
        payBtn.setOnClickListener(new MyOnclick());
    }

    // 初始化数据
    public void initData() {
        mContext = this;
        app = CustomApplication.sharedApp();
        settingsPreference = new SettingPreference(databaseHelper);
        user = this.settingsPreference.getUser();
        Intent it = getIntent();
        // Without an Intent the screen cannot show an order, so it shows an error toast and
        // finishes.
        if (it != null) {
            activityType = it.getStringExtra("activityType");
            bookId = it.getStringExtra("bookId");
            orderName = it.getStringExtra("orderName");
            price = it.getStringExtra("price");
            orderInfoText.setText(orderName);
            // Shows the price with a currency suffix; for example the extra "12.50" is displayed
            // as "12.50元".
            payMoneyText.setText(price + "元");

            // These statics let code outside this activity read the current order; onStart runs
            // after onCreate, so a missing activityType extra makes the screen finish immediately
            // with SPECIAL_ORDER_REFRESH.
            Constant.orderInfo = orderName;
            Constant.orderPrice = price;
            Constant.projectType = activityType;
        } else {
            Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 银联支付
     */
    private void unionPay() {
        // Indeterminate progress dialog kept up until the server answers; touches outside it do
        // not close it.
        mLoadingDialog = ProgressDialog.show(mContext, "", "正在与银联建立连接中,请稍候...", true);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        // The order id is sent as both requireId and orderId, together with the credentials of the
        // user stored in SettingPreference.
        String[][] params = {{"requireId", bookId}, {"phone", user.getPhone()}, {"password", user.getPassword()},
                {"orderId", bookId}};
        NetApi.specialOrderPay(mContext, params, new NetResponseListener(mContext, true) {
            @Override
            protected void onSuccess(NetResponseResult response) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                JSONObject json = response.getDataJSONObject();
                try {
                    // Turns the response's data object into a TNEntity; a JSONException is only
                    // printed.
                    tnEntity = ParseJSON.parseNt(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String tn = tnEntity.getTn();
                // Only a non-empty transaction number starts the plugin; otherwise nothing more
                // happens and the user stays on this screen.
                if (tn != null && !tn.equals("")) {
                    // Opens the UnionPay plugin for this activity; when it closes, its outcome
                    // arrives in onActivityResult.
                    int ret = UPPayAssistEx.startPay(SpecialPaymentSelectActivity.this, null, null, tn, "00");
                    // When the plugin is missing or too old, the user is asked whether to install
                    // it.
                    if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
                        installDialog = new HintDialog(SpecialPaymentSelectActivity.this, R.style.MyDialog, installListener, "完成购买需要安装银联支付控件，是否安装？");
                        installDialog.show();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable error, String content) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                // A server message is shown as a toast and reused as the dialog text; without one,
                // a generic failure text is used for the dialog only.
                if (content != null && !content.equals("")) {
                    Toast.makeText(SpecialPaymentSelectActivity.this, content, Toast.LENGTH_SHORT).show();
                } else {
                    content = "支付失败";
                }
                errorDialog = new HintSingleDialog(SpecialPaymentSelectActivity.this, R.style.MyDialog,
                        listener, content);
                errorDialog.show();
                // The base listener gets the possibly replaced content, after this screen's own
                // dialog is already showing.
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 返回银联支付结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data leaves the screen open and shows no dialog.
        if (data == null) {
            return;
        }
        // For a pay_result that matches none of the three values, msg stays as it is, and the
        // dialog's OK button takes the failure path.
        String msg = "";
        /* 支付控件返回字符串:success、fail、cancel */
        strResult = data.getExtras().getString("pay_result");
        if (strResult.equalsIgnoreCase(R_SUCCESS)) {
            msg = "支付成功！";
        } else if (strResult.equalsIgnoreCase(R_FAIL)) {
            msg = "支付失败！";
        } else if (strResult.equalsIgnoreCase(R_CANCEL)) {
            msg = "用户取消了支付";
        }
        orderDialog = new HintSingleDialog(SpecialPaymentSelectActivity.this,
                R.style.MyDialog, orderOverListener, msg);
        orderDialog.show();
    }

    /**
     * Closes the UnionPay result dialog and finishes the screen, passing the refresh result only
     * when the stored result was success.
     */
    public HintSingleDialog.HintSingleOnClickListener orderOverListener = new HintSingleDialog.HintSingleOnClickListener() {

        @Override
        public void OnClick(View view) {
            switch (view.getId()) {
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
     * 支付宝支付
     */
    private void aliPay() {
        // Same request fields as unionPay; this path shows no loading dialog while waiting.
        String[][] params = {{"requireId", bookId}, {"phone", user.getPhone()}, {"password", user.getPassword()},
                {"orderId", bookId}};

        NetApi.specialALiPay(mContext, params, new NetResponseListener(mContext, false) {
            @Override
            protected void onSuccess(NetResponseResult response) {
                // optString returns an empty string when the key is missing, and that string is
                // passed unchanged to PayTask.pay.
                String aliTn = response.getDataJSONObject().optString("params");

                // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and
                // posts its result to mHandler with SDK_PAY_FLAG.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(SpecialPaymentSelectActivity.this);
                        String result = alipay.pay(aliTn);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;

                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            protected void onFailure(Throwable error, String content) {
                // Same failure handling as unionPay, except that there is no loading dialog to
                // dismiss.
                if (content != null && !content.equals("")) {
                    Toast.makeText(SpecialPaymentSelectActivity.this, content, Toast.LENGTH_SHORT).show();
                } else {
                    content = "支付失败";
                }

                errorDialog = new HintSingleDialog(SpecialPaymentSelectActivity.this, R.style.MyDialog,
                        listener, content);
                errorDialog.show();
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 微信支付
     */
    private void wxPay() {
        // Waiting dialog that covers the server request and the switch to WeChat.
        WxWaiting = DialogWaiting.show(this);
        // Same order id and credentials as the other channels, plus an app id and a pay type field
        // that only this request sends.
        String[][] params = {{"orderId", bookId}, {"requireId", bookId}, {"phone", user.getPhone()},
                {"password", user.getPassword()}, {"appId", "WX_APP_ID_PLACEHOLDER"}, {"payType", "4"}};

        NetApi.specialWeiXinPay(mContext, params, new NetResponseListener(mContext, true) {
            @Override
            protected void onSuccess(NetResponseResult response) {
                JSONObject json = response.getDataJSONObject();
                try {
                    // A missing params object or appId throws here; the catch below only prints
                    // it, and no dialog is shown.
                    JSONObject jsonObject = json.getJSONObject("params");
                    String appId = jsonObject.getString("appId");
                    // The API object is created and registered with the app id returned by the
                    // server, and it must be registered before sendReq is called.
                    WxApi = WXAPIFactory.createWXAPI(SpecialPaymentSelectActivity.this, appId);
                    WxApi.registerApp(appId);

                    if (!WxApi.isWXAppInstalled()) {
                        Toast.makeText(SpecialPaymentSelectActivity.this, "没有安装微信", Toast.LENGTH_SHORT).show();
                        WxWaiting.dismiss();
                    } else {
                        // Copies the server's signing fields into PayReq under the SDK's field
                        // names, for example partnerid to partnerId and paySign to sign.
                        PayReq request = new PayReq();
                        request.appId = appId;
                        request.partnerId = jsonObject.optString("partnerid");
                        request.prepayId = jsonObject.optString("prepayid");
                        request.nonceStr = jsonObject.optString("nonceStr");
                        request.timeStamp = jsonObject.optString("timeStamp");
                        request.packageValue = jsonObject.optString("packageStr");
                        request.sign = jsonObject.optString("paySign");
                        // Hands the request to the WeChat app; the waiting dialog stays until this
                        // activity is paused as WeChat comes to the front.
                        WxApi.sendReq(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Throwable error, String content) {
                if (WxWaiting != null && WxWaiting.isShowing()) {
                    WxWaiting.dismiss();
                }
                if (content != null && !content.equals("")) {
                    Toast.makeText(SpecialPaymentSelectActivity.this, content, Toast.LENGTH_SHORT).show();
                } else {
                    content = "支付失败";
                }

                errorDialog = new HintSingleDialog(SpecialPaymentSelectActivity.this, R.style.MyDialog,
                        listener, content);
                errorDialog.show();
                super.onFailure(error, content);
            }
        });
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the waiting dialog from staying on screen once another app, such
        // as WeChat, takes over.
        if (WxWaiting != null && WxWaiting.isShowing()) {
            WxWaiting.dismiss();
        }
        super.onPause();
    }

    // 用户选择支付方式
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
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
     * Handles the pay button and the three option rows; a row click selects the same way as its
     * radio in MyOnClickListener.
     */
    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_btn:
                    // payType defaults to 1, so pressing pay with no selection starts UnionPay.
                    if (payType == 1) {
                        unionPay();   //银联支付
                    } else if (payType == 2) {
                        aliPay();     //支付宝支付
                    } else if (payType == 3) {
                        // Writes the same order values into Constant again just before wxPay,
                        // restoring them if they changed after initData.
                        Constant.orderInfo = orderName;
                        Constant.orderPrice = price;
                        Constant.projectType = activityType;
                        wxPay();
                    }
                    break;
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

    @Override
    protected void handleTitleBarLeftButtonEvent() {
        super.handleTitleBarLeftButtonEvent();
        toFail();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and closes the screen through toFail; other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toFail();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishes without calling setResult, so the caller does not get SPECIAL_ORDER_REFRESH from
     * this path.
     */
    private void toFail() {
        finish();
    }

    /**
     * Tells the caller, through the result code, to reload its order data before closing.
     */
    private void toSuccess() {
        setResult(SpecialConstant.SPECIAL_ORDER_REFRESH);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from a payment app, so clearing
        // Constant.projectType elsewhere also closes this screen with the refresh result.
        if (ValidateUtils.isEmpty(Constant.projectType)) {
            setResult(SpecialConstant.SPECIAL_ORDER_REFRESH);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // WxApi exists only after a successful WeChat request, so it is unregistered only in that
        // case.
        if (WxApi != null) {
            WxApi.unregisterApp();
        }
        super.onDestroy();
    }
}
