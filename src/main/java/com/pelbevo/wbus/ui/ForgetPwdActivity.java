/*
 * One screen handles both password recovery and account registration, chosen by the "flag" extra
 * ("forget_pwd" or "register"). onCreate reads that extra and the "back" extra, wires the
 * verification-code button, submit button and agreement checkbox, then sets the title and button
 * text for the mode. onClick checks the phone, code and password fields, then calls
 * NetApi.forgetPwd or NetApi.userRegister depending on flag. Registration also requires the
 * agreement box to be checked. On registration success it saves the returned user, starts
 * GetDataService and picks a result code from the "back" value before finishing.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.NoticeDialog;
import com.pelbevo.core.widget.ValidateCodeButton;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.service.GetDataService;
import com.calmefen.hdbus.R;

import org.json.JSONObject;

/**
 * 找回密码与注册
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText phone; // 手机号
	private EditText pwd; // 密码
	private EditText yz; // 验证码
	private ValidateCodeButton validateBtn; // 获取验证码
	private Button submitBtn; // 提交按钮
	private CheckBox checkBox; // 接受用户注册协议的复选框
	/**
	 * Mirrors the checkbox state; onClick reads it to block registration until the agreement is
	 * accepted.
	 */
	private boolean isChecked;
	private RelativeLayout userProtoLyaout;
	private TextView userProtoText;
	/**
	 * Mode chosen by the caller; onCreate and onClick both compare it by equals, so it must be
	 * present in the intent.
	 */
	private String flag;
	/**
	 * Names the calling screen; after a successful registration it is mapped to the result code
	 * handed back.
	 */
	private String flagBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd, true);		
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		flagBack = intent.getStringExtra("back");
		phone = (EditText) findViewById(R.id.register_phone);
		pwd = (EditText) findViewById(R.id.register_pwd);
		yz = (EditText) findViewById(R.id.register_yz);
		
		validateBtn = (ValidateCodeButton) findViewById(R.id.register_yz_btn);
		validateBtn.setBackgroundResource(R.drawable.yz_btn_bg);
		validateBtn.setNomalImageBg(R.drawable.yz_btn_bg);
		validateBtn.setPressedImageBg(R.drawable.yz_btn_bg);
		// The touch listener runs before the button's own touch handling. Returning true on
		// ACTION_DOWN consumes the press when the number fails ValidateUtils.isMobile, so the
		// button's own handling never sees it. Otherwise the number is handed to the button and
		// false lets the press continue normally.
		validateBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!ValidateUtils.isMobile(phone.getText().toString())) {
						Toast.makeText(ForgetPwdActivity.this, "请输入正确手机号码",
								Toast.LENGTH_SHORT).show();
						flag = true;
					} else {
						validateBtn.setPhone(phone.getText().toString());
					}
				}
				return flag;
			}
		});
		submitBtn = (Button) findViewById(R.id.register_button);
		submitBtn.setOnClickListener(this);

		userProtoLyaout = (RelativeLayout) findViewById(R.id.user_protocol_layout);
		checkBox = (CheckBox) findViewById(R.id.register_checkbox);
		// The box starts checked and the field is set to match, because the change listener only
		// fires on later toggles.
		checkBox.setChecked(true);
		isChecked = true;
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					ForgetPwdActivity.this.isChecked = true;
				}else
				{
					ForgetPwdActivity.this.isChecked = false;	
				}
			}
		});
		
		userProtoText = (TextView) findViewById(R.id.user_protocol);
		userProtoText.setOnClickListener(this);

		// Both checks use exact matches, so any other flag value leaves the layout's default title
		// and button text. Both modes hide the agreement layout.
		if (flag.equals("forget_pwd")) {
			this.setTitle("找回密码");
			submitBtn.setText("找回密码");
			userProtoLyaout.setVisibility(View.GONE);
		}
		if (flag.equals("register")) {
			this.setTitle("注册");
			submitBtn.setText("注册");
			userProtoLyaout.setVisibility(View.GONE);
			userProtoText.setText(Html.fromHtml("我已经阅读并同意<font color=##f99120>示例出行用户协议</font>"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button:
			// Submission stops here if the phone is empty or not a mobile number, or if the code
			// or password is empty. The break skips every network call.
			if (ValidateUtils.isEmpty(phone.getText().toString())
					|| !ValidateUtils.isMobile(phone.getText().toString())
					|| ValidateUtils.isEmpty(yz.getText().toString())
					|| ValidateUtils.isEmpty(pwd.getText().toString())) {
				Toast.makeText(this, "填写信息不完整或手机号码不正确", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (flag.equals("forget_pwd")) {
				// The argument order is phone, new password, then code. On success a notice dialog
				// is shown and the screen finishes right away.
				NetApi.forgetPwd(this, phone.getText().toString(), pwd.getText().toString(), yz.getText().toString(), new NetResponseListener(this,false) {
					@Override
					protected void onSuccess(NetResponseResult response) {
						NoticeDialog.show(ForgetPwdActivity.this, "操作成功！", false);
						ForgetPwdActivity.this.finish();
					}
					@Override
					protected void onFailure(Throwable error, String content) {
						Toast.makeText(ForgetPwdActivity.this, content, Toast.LENGTH_SHORT).show();
						// The toast runs first, and then the base listener's own failure handling
						// still runs.
						super.onFailure(error, content);
					}
				});
			} else {
				if (!isChecked) {
					Toast.makeText(this, "您还没有接受示例出行用户协议！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The argument order differs from forgetPwd: the device IMEI, then phone, code
					// and password.
					NetApi.userRegister(this,
							DeviceParams.getImei(this),
							phone.getText().toString(), 
							yz.getText().toString(), 
							pwd.getText().toString(), 
							new NetResponseListener(this,false) {
						@Override
						protected void onSuccess(NetResponseResult response) {
							// 注册成功后，保存个人信息到本地，并启动数据获取服务
							Toast.makeText(ForgetPwdActivity.this, "恭喜您，注册成功！", Toast.LENGTH_SHORT).show();
							// optString and optInt return "" and 0 for absent keys, so a partial
							// user record does not throw.
							JSONObject json = response.getDataJSONObject(); // 个人信息
							User user=new User();
							user.setPhone(json.optString("phone"));
							user.setPassword(json.optString("password"));
							user.setUserId(json.optString("userId"));
							user.setScore(json.optInt("score"));
							// The user is stored through the preference object inherited from
							// BaseActivity before the data service is started.
							preference.setUser(user);
							Intent intent = new Intent(ForgetPwdActivity.this, GetDataService.class);
							intent.putExtra("flag", "resgiter");
							startService(intent);
							
							// Each "back" value maps to one result code. For example, "dz_login"
							// sets Constant.DZ_LOGIN and finishes. If no value matches, the
							// activity stays open after registering.
							if (flagBack.equals("qiandao")) {
								ForgetPwdActivity.this.setResult(Constant.ATTENDANCE);
								ForgetPwdActivity.this.finish();
							}
							if (flagBack.equals("userInfo")) {
								ForgetPwdActivity.this.setResult(Constant.USERINFO);
								ForgetPwdActivity.this.finish();
							}
							if (flagBack.equals("scoreAction")) {
								ForgetPwdActivity.this.setResult(Constant.USER_ACTION);
								ForgetPwdActivity.this.finish();
							}
							if (flagBack.equals("dz_login")) {
								ForgetPwdActivity.this.setResult(Constant.DZ_LOGIN);
								ForgetPwdActivity.this.finish();
							}
							// The contains check guards the exact matches. Only "special_book" and
							// "special_order" set a result, and both attach the service intent as
							// result data.
							if(flagBack.contains("special")){
								if(flagBack.equals("special_book")){
									ForgetPwdActivity.this.setResult(Constant.SPECIAL_BOOK, intent);
									ForgetPwdActivity.this.finish();
								}if (flagBack.equals("special_order")) {
									ForgetPwdActivity.this.setResult(Constant.SPECIAL_ORDER, intent);
									ForgetPwdActivity.this.finish();
								}
							}
							if(flagBack.equals("travel_login")){
								ForgetPwdActivity.this.setResult(Constant.TRAVEL_LOGIN, intent);
								ForgetPwdActivity.this.finish();
							}
						}
						@Override
						protected void onFailure(Throwable error, String content) {
							Toast.makeText(ForgetPwdActivity.this, content, Toast.LENGTH_SHORT).show();
							super.onFailure(error, content);
						}
					});
				}
			}
			break;
		}
	}
	@Override
	protected void onPause() {
		// The code button's setCurrentTime is called on every pause, before the superclass pause.
		validateBtn.setCurrentTime();
		super.onPause();
	}
}
