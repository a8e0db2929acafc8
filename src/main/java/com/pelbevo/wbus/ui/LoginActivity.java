/*
 * Logs a user in by phone number and password and returns to the caller with a result code chosen
 * by the "flag" extra. onClick validates both fields and calls NetApi.userLogin. On success it
 * builds a User from the response, stores it in preference and restores collected items from the
 * server into the local database. The title bar's right button opens ForgetPwdActivity in
 * registration mode for a result, and onActivityResult passes the returned codes back to this
 * screen's caller. Login and registration are both refused while ArrivalService.currentCounts is
 * above zero.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.service.ArrivalService;
import com.calmefen.hdbus.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**  
 *  登录界面 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText loginPhone;
	private EditText loginPwd;
	private Intent intent;
	/**
	 * Set from the launching intent's "flag" extra; it decides which result code a successful
	 * login reports.
	 */
	private String flag = "";
	private static final String TAG ="LoginActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login,true);
		setTitle("登录", "注册");
		
		loginPhone = (EditText) findViewById(R.id.login_phone);
		loginPwd = (EditText) findViewById(R.id.login_pwd);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd).setOnClickListener(this);

		
		intent = getIntent();
		// 设置子类特有的属性内容
		flag = intent.getStringExtra("flag");

	}

	/**
	 * 注册监听
	 */
	@Override
	protected void handleTitleBarRightButtonEvent() {
		// Registration is blocked while any arrival reminder is active, the same check that login
		// uses.
		if(ArrivalService.currentCounts > 0){
			Toast.makeText(this, "请关闭所有已开的提醒!", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			// The registration screen gets this screen's flag as "back". Request code 1035 is not
			// checked later, because onActivityResult reacts only to result codes.
			intent.putExtra("flag", "register");
			intent.putExtra("back", flag);
			startActivityForResult(intent, 1035);
			super.handleTitleBarRightButtonEvent();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			//登录按钮

			if(ArrivalService.currentCounts > 0){
				Toast.makeText(this, "请关闭所有已开的提醒!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both fields must be non-empty and the phone must pass isMobile; either failure shows
			// a toast and returns before any request is sent.
			if ( ! ValidateUtils.isEmpty(loginPhone.getText().toString()) && 
					!ValidateUtils.isEmpty(loginPwd.getText().toString())) {
				String phone = loginPhone.getText().toString();

				if (!ValidateUtils.isMobile(phone)) {
					Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT)
							.show();

					return;
				}
			} else {
				Toast.makeText(this, "信息不完整", Toast.LENGTH_SHORT).show();
			
				return;
			}
			

			
			NetApi.userLogin(this, loginPhone.getText().toString(), loginPwd
					.getText().toString(), new NetResponseListener(this,false) {
				protected void onSuccess(NetResponseResult response) {
                    // Fields are read with the opt methods, so missing keys give empty strings or
                    // 0 instead of throwing.
                    JSONObject json = response.getDataJSONObject();
				    LogBus.i(TAG, "login response received");
					User user = new User();
					user.setAddress(json.optString("addr"));
					user.setHeadImagePath(json.optString("imagePath"));
					user.setPassword(json.optString("password"));
					user.setPhone(json.optString("phone"));
					user.setScore(json.optInt("score"));
					user.setUserId(json.optString("userId"));
					user.setUserName(json.optString("userName"));
					// A signFlag of 0 records today as the sign date; any other value clears it.
					int signFlag = json.optInt("signFlag");
					if(signFlag == 0){
						user.setSignDate(PubFun.getCurrentDate());
					}else{
						user.setSignDate("");
					}
					preference.setUser(user);
					
					JSONArray jsonArray  = json.optJSONArray("collect");
					
					// The collect array is handled only when it is present, and it is restored
					// under the user's phone.
					if(jsonArray != null){//恢复收藏
						BusDbHelper.getServerCollect(LoginActivity.this,databaseHelper, jsonArray, user.getPhone());
					}
					// Each flag is tested separately. "special_book" and "special_order" are
					// tested only inside the contains("special") check. A flag that matches none
					// of them leaves the screen open after the user is saved.
					if(flag.equals("qiandao")){
						
						setResult(Constant.ATTENDANCE);
						finish();
					}
					if(flag.equals("userInfo")){
						setResult(Constant.USERINFO);
						finish();
					}
					
					if(flag.equals("scoreAction")){
						setResult(Constant.USER_ACTION,intent);
						finish();
					}
					
					if(flag.equals("dz_login")){
						setResult(Constant.DZ_LOGIN,intent);
						finish();
					}
					if(flag.contains("special")){
						if(flag.equals("special_book")){
							setResult(Constant.SPECIAL_BOOK,intent);
							finish();
						}
						if(flag.equals("special_order")){
							setResult(Constant.SPECIAL_ORDER,intent);
							finish();
						}
						
					}
					
					if(flag.equals("travel_login")){
						setResult(Constant.TRAVEL_LOGIN,intent);
						finish();
					}
			
				}

				@Override
				protected void onFailure(Throwable error, String content) {
					// A null or empty message shows no toast before the failure is passed on to
					// the base listener.
					if (content != null && !content.equals("")) {
						Toast.makeText(LoginActivity.this, content, Toast.LENGTH_SHORT)
								.show();
					}
					super.onFailure(error, content);
				}

			});
			break;
		case R.id.login_forget_pwd:
			//忘记密码
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("flag", "forget_pwd");
			startActivity(intent);
			break;
			
			default:break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
		// Each known result code from the child screen is passed back with this screen's launch
		// intent and finishes it; an unmatched code keeps this screen open.
		if(Constant.ATTENDANCE == resultCode){
			setResult(Constant.ATTENDANCE,intent);
			finish();
		}
		if(Constant.USERINFO == resultCode){
			setResult(Constant.USERINFO,intent);
			finish();
		}
		if(Constant.USER_ACTION == resultCode){
			setResult(Constant.USER_ACTION,intent);
			finish();
		}
		if(Constant.DZ_LOGIN == resultCode){
			setResult(Constant.DZ_LOGIN,intent);
			finish();
		}
		if(Constant.SPECIAL_BOOK == resultCode){
			
			setResult(Constant.SPECIAL_BOOK,intent);
			finish();
		}
		
		if(Constant.SPECIAL_ORDER == resultCode){
			
			setResult(Constant.SPECIAL_ORDER,intent);
			finish();
		}
		
		if(Constant.TRAVEL_LOGIN == resultCode){
			setResult(Constant.TRAVEL_LOGIN,intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
