/*
 * Button that requests an SMS verification code for its phone number and then locks itself for a
 * countdown. The lock outlives the view: the "validateCode" preferences hold an isClicked flag and
 * a time stamp, and the constructor resumes a countdown while the flag is still set. ButtonCount
 * updates the label every second. On finish it clears the flag, stores the time and resets
 * MAX_TIME.
 */
package com.pelbevo.core.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;

public class ValidateCodeButton extends Button {

	/**
	 * Static, so every instance shares the same preferences and lock state.
	 */
	private static SharedPreferences sharePrefer;
	/**
	 * Countdown length in ms; onTick overwrites it with the remaining time and onFinish sets it
	 * back to 60000.
	 */
	private static long MAX_TIME = 60000;
	private String phone;
	private Context context;
	private int nomalImageBg = 0;
	private int pressedImageBg = 0;

	public ValidateCodeButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		sharePrefer = context.getSharedPreferences("validateCode", Context.MODE_PRIVATE);
		if (sharePrefer.getBoolean("isClicked", false)) {
			// Milliseconds since the stored time, or since the epoch when no time is stored, which
			// sends the flow to the else branch.
			long lefttime = getLeftTime();
			if (lefttime < MAX_TIME) {
				this.setBackgroundResource(pressedImageBg);
				// E.g. 15000 ms elapsed with MAX_TIME at 60000 resumes a 45000 ms countdown.
				ButtonCount btnCount = new ButtonCount(MAX_TIME - lefttime, 1000);
				btnCount.start();
			} else {
				SharedPreferences.Editor et = sharePrefer.edit();
				et.putBoolean("isClicked", false);
				et.commit();
				this.setText("点击获取验证码");
				this.setBackgroundResource(nomalImageBg);
			}
		} else {
			this.setText("点击获取验证码");
			this.setBackgroundResource(nomalImageBg);
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// While the lock flag is set, touches pass through without a new request.
		if(!sharePrefer.getBoolean("isClicked", false))
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// An empty phone shows a prompt and consumes the press without locking; setPhone
				// must have been called before the first touch.
				if(getPhone().equals("")){
					Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
					return true;
				}else{
					NetApi.getValidateCode(context, getPhone(), new NetResponseListener(context,true) {
						@Override
						protected void onSuccess(NetResponseResult response) {
							Toast.makeText(context, "短信已发送，请注意查收！", Toast.LENGTH_SHORT).show();
						}
					});
				}
				// The lock is set right after the request is sent, not when it succeeds, so a
				// request that fails still starts the countdown.
				SharedPreferences.Editor et = sharePrefer.edit();
				et.putBoolean("isClicked", true);
				et.commit();
				this.setBackgroundResource(pressedImageBg);
				ButtonCount btnCount = new ButtonCount(MAX_TIME, 1000);
				btnCount.start();
			}
		}
		// Returning false lets the Button's own touch handling continue.
		return false;
    }
	
	public class ButtonCount extends CountDownTimer {

		public ButtonCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			ValidateCodeButton.this.setText("点击获取验证码");
			ValidateCodeButton.this.setBackgroundResource(nomalImageBg);
			SharedPreferences.Editor et = sharePrefer.edit();
			et.putLong("time", System.currentTimeMillis());
			et.putBoolean("isClicked", false);
			et.commit();
			MAX_TIME = 60000;
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			MAX_TIME = millisUntilFinished;
			// The label shows whole seconds left, e.g. 45800 ms shows 45 before the suffix.
			ValidateCodeButton.this.setText( (millisUntilFinished / 1000) + "秒后重试");
		}
	}
	
	public void setCurrentTime() {
		SharedPreferences.Editor et = sharePrefer.edit();
		et.putLong("time", System.currentTimeMillis());
		// Writes back the current flag, so only the time stamp changes.
		et.putBoolean("isClicked", sharePrefer.getBoolean("isClicked", false));
		et.commit();
	}
	
	public long getLeftTime() {
		return System.currentTimeMillis() - sharePrefer.getLong("time", 0);
	}

	public int getNomalImageBg() {
		return nomalImageBg;
	}

	public void setNomalImageBg(int nomalImageBg) {
		this.nomalImageBg = nomalImageBg;
	}

	public int getPressedImageBg() {
		return pressedImageBg;
	}

	public void setPressedImageBg(int pressedImageBg) {
		this.pressedImageBg = pressedImageBg;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
