/*
 * Shows the user's profile page: name, score, avatar, a daily check-in button and entries that
 * open other screens. The `user` field is read from SettingPreference in initView, again in
 * onResume, and again in onActivityResult. It is written back after a successful check-in, so the
 * new score and sign date survive the next reload. Check-in calls NetApi.signUp, either from the
 * button or, when no phone is stored, after the login screen returns Constant.ATTENDANCE. The
 * avatar is read from a local PNG named after the user id, and that file is rewritten when the
 * image is fetched over the network.
 */
package com.pelbevo.hdbus.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ImageUtil;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.AboutWbusActivity;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.BusCardActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MyLifeActivity;
import com.pelbevo.wbus.ui.NoticeActivity;
import com.pelbevo.wbus.ui.ScoreInfosActivity;
import com.pelbevo.wbus.ui.SelectCityActivity;
import com.pelbevo.wbus.ui.SettingSoftActivity;
import com.pelbevo.wbus.ui.UserInfoActivity;
import com.calmefen.hdbus.R;

import java.io.File;

/**
 * The activity is its own click listener for every tappable view, and the `user` field is the
 * state shared by the click, resume, result and network callbacks.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserFragment";
	private Button attendBtn;// 签到
	private TextView userName;// 用户名
	private TextView userScore;// 积分
	private ImageView userHeadImage;
	private ImageView noteNewMsg;// 消息提醒
	private RelativeLayout userLayout;
	private TextView userScoreAnimation;
	private Context mContext;
	private DatabaseHelper databaseHelper;
	private ImageCacheManager imageCacheManager;
	private User user;
	/**
	 * Holds the result of isUserAttend(), refreshed only in onResume.
	 */
	private boolean isUserAttrend = false;
	private SettingPreference settingsPreference;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_layout_new, true, true);
		initView();
	}

	private void initView() {
		// Kept for the NFC adapter lookup in onClick.
		mContext = this;
		databaseHelper = getDatabaseHelper();
		settingsPreference = new SettingPreference(databaseHelper);
		user = settingsPreference.getUser();
		LogBus.i(TAG, "local user data = " + user.toString());
		this.setTitle("我");
		userHeadImage = (ImageView) findViewById(R.id.user_image);
		userName = (TextView) findViewById(R.id.user_name);
		userScore = (TextView) findViewById(R.id.user_score);
		userScoreAnimation = (TextView) findViewById(R.id.user_score_animation);
		attendBtn = (Button) findViewById(R.id.attend_button);
		attendBtn.setOnClickListener(this);
		noteNewMsg = (ImageView) findViewById(R.id.remind_new);
		userLayout = (RelativeLayout) findViewById(R.id.user_layout);
		userLayout.setOnClickListener(this);
		imageCacheManager = ImageCacheManager.getInstance();

		findViewById(R.id.toScore).setOnClickListener(this);
		findViewById(R.id.toSelectCity).setOnClickListener(this);
		findViewById(R.id.toMessage).setOnClickListener(this);
		findViewById(R.id.toCard).setOnClickListener(this);
		findViewById(R.id.toSet).setOnClickListener(this);
		findViewById(R.id.aboutOurs).setOnClickListener(this);
		findViewById(R.id.user_image).setOnClickListener(this);
		findViewById(R.id.user_relative).setOnClickListener(this);
		findViewById(R.id.mylife).setOnClickListener(this);
		findViewById(R.id.mycollect_linear).setOnClickListener(this);
		// Hides the new-message badge at start.
		isHaveNewMsg(false);
	}

	/** 是否有新消息 */
	private void isHaveNewMsg(boolean haveNewMsg) {
		if (haveNewMsg) {
			noteNewMsg.setVisibility(View.VISIBLE);
		} else {
			noteNewMsg.setVisibility(View.GONE);
		}
	}

	/** 判断用户是否签到了 */
	private boolean isUserAttend() {
		// Today's check-in counts as done only when a phone is stored and the saved sign date
		// equals PubFun.getCurrentDate(); an empty phone is treated as not logged in, so the
		// result is false. For example, a sign date equal to today returns true and onResume
		// disables the button.
		if ((user != null) && !"".equals(user.getPhone())
				&& user.getSignDate().equals(PubFun.getCurrentDate())) {
			return true;
		}
		return false;
	}

	// 处理签到和刷新界面
	public void handleAttend() {
		// With no phone stored, the user is sent to log in with flag "qiandao" and request code 1;
		// the check-in then happens in onActivityResult once the login screen returns
		// Constant.ATTENDANCE.
		if ("".equals(user.getPhone())) {
			Intent intent = new Intent(UserActivity.this, LoginActivity.class);
			intent.putExtra("flag", "qiandao");
			UserActivity.this.startActivityForResult(intent, 1);
		} else {
			NetApi.signUp(this, user.getPhone(), user.getPassword(), "2",
					new NetResponseListener(this, false) {

						@Override
						protected void onSuccess(NetResponseResult response) {
							// Disabling the button only after the server accepts leaves it usable
							// if the request fails.
							attendBtn.setEnabled(false);
							// optInt yields 0 when "addScore" is absent, which leaves the score
							// unchanged. Example: a stored 120 plus an addScore of 5 shows "+5"
							// floating away, then "积分：125".
							int addScore = response.getDataJSONObject()
									.optInt("addScore");// 获取增加的分数
							int score = user.getScore();// 本地保存中原有的积分
							int totalScore = score + addScore;// 总积分
							userScoreAnimation.setText("+" + addScore);
							userScoreAnimation
									.setAnimation(getMsgLayoutOutAnimation());
							user.setScore(totalScore);
							user.setSignDate(PubFun.getCurrentDate());
							// Saving here matters because onResume reloads the user from
							// preferences; without it the old score and sign date would come back
							// and the button would be re-enabled.
							settingsPreference.setUser(user);
							userScore.setText("积分：" + totalScore);
							settingsPreference.setAttrendDate(PubFun
									.getCurrentDate());// 保存当前签到年月日
						};

						@Override
						protected void onFailure(
								Throwable e,
								String errorResponse) {
							// An empty or null server message falls back to a generic failure
							// text.
							if (TextUtils.isEmpty(errorResponse)) {
								Toast.makeText(UserActivity.this, "签到失败",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(UserActivity.this,
										errorResponse, Toast.LENGTH_SHORT)
										.show();
							}
							super.onFailure(e, errorResponse);
						};
					});
		}
	}

	public void onResume() {
		// Reloads the stored user on every return to this screen, since the activities started
		// from here can change it.
		user = settingsPreference.getUser();
		isUserAttrend = isUserAttend();
		if (isUserAttrend) {
			attendBtn.setEnabled(false);// 不可签到
		} else {
			attendBtn.setEnabled(true);// 可签到
		}
		String name = user.getUserName();
		String phone = user.getPhone();
		// Covers three cases: nothing stored means not logged in; a name and phone show the name;
		// a phone with no name shows a placeholder nickname. A name with no phone leaves both
		// texts as they were.
		if (name.equals("") && phone.equals("")) {
			userName.setText("未登录");
			userScore.setText("登录后获取积分");
		} else if (!(name.equals("")) && !(phone.equals(""))) {
			userName.setText(name);
			userScore.setText("积分：" + user.getScore());
		} else if ((name.equals("")) && !(phone.equals(""))) {
			userName.setText("还没有昵称");
			userScore.setText("积分：" + user.getScore());
		}
		if ("".equals(phone)) {
			userHeadImage.setImageResource(R.drawable.portrait);
		} else if (!"".equals(phone)) {
			// Reads the file name that the image cache in onActivityResult writes; if no file
			// exists, the current image stays.
			Bitmap d = ImageUtil.getBitmap(user.getUserId() + ".png");
			if (d != null)
				userHeadImage.setImageBitmap(d);
		}
		super.onResume();
	}

	/** 积分动画效果 */
	public Animation getMsgLayoutOutAnimation() {
		// 新建一个平移动画
		TranslateAnimation translate = new TranslateAnimation(0, 60, 0, -60);
		// 设置动画持续时长
		translate.setDuration(1500);
		// 为动画设置监听器
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// 动画开启时显示积分文本
				userScoreAnimation.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// 动画结束时隐藏积分文本
				userScoreAnimation.setVisibility(View.GONE);
			}
		});
		// Each call returns a new 1.5 s animation that shifts the label 60 pixels right and 60 up,
		// so every check-in gets its own run and listener.
		return translate;
	}

	/** 点击事件处理及页面跳转 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// The three profile views share one branch: they open login with flag "userInfo" when no
		// phone is stored, otherwise the user info screen.
		switch (v.getId()) {
		case R.id.user_layout:
		case R.id.user_image:
		case R.id.user_relative:
			if ("".equals(user.getPhone())) {
				Intent userIntent = new Intent(this, LoginActivity.class);
				userIntent.putExtra("flag", "userInfo");
				startActivityForResult(userIntent, 1);
			} else {
				Intent intent = new Intent(this, UserInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.attend_button:
			handleAttend();
			break;
		case R.id.mylife: {
			Intent lifeIntent = new Intent(UserActivity.this,
					MyLifeActivity.class);
			startActivity(lifeIntent);
		}
			break;
		case R.id.toScore:
			Intent scoreIntent = new Intent(this, ScoreInfosActivity.class);
			startActivity(scoreIntent);
			break;
		case R.id.toMessage:
			Intent msgIntent = new Intent(this, NoticeActivity.class);
			startActivity(msgIntent);
			break;
		case R.id.toSelectCity:
			Intent cityIntent = new Intent(this, SelectCityActivity.class);
			startActivity(cityIntent);
			break;
		case R.id.toCard:
			// getDefaultAdapter returns null on devices without NFC; an exception also leaves the
			// adapter null, so both cases end in the same toast.
			NfcAdapter mNfcAdapter = null;
			try {
				mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
			} catch (Exception e) {

			}
			if (mNfcAdapter == null) {
				Toast.makeText(UserActivity.this, "设备不支持NFC！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent cardIntent = new Intent(UserActivity.this,
						BusCardActivity.class);
				startActivity(cardIntent);
			}
			break;
		case R.id.toSet:
			Intent setIntent = new Intent(UserActivity.this,
					SettingSoftActivity.class);
			startActivity(setIntent);
			break;

		case R.id.aboutOurs:
			Intent OursIntent = new Intent(UserActivity.this,
					AboutWbusActivity.class);
			startActivity(OursIntent);
			break;
		case R.id.mycollect_linear:
			Intent collectIntent = new Intent(UserActivity.this,
					CollectActivity.class);
			startActivity(collectIntent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads first, because login or profile screens may have stored a new user.
		user = settingsPreference.getUser();
		// Either result code means the avatar URL may have changed, so it is fetched again when
		// not empty.
		if (Constant.USERINFO == resultCode
				|| Constant.ATTENDANCE == resultCode) {
			String imageUrl = user.getHeadImagePath();// 头像地址
			if (!"".equals(imageUrl)) {
				// Wraps the shared memory cache so that both a cache hit and a fresh download also
				// write the bitmap to userId.png. onResume can then show it later without the
				// network. The user id is read when the callback runs.
				ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
					@Override
					public void putBitmap(String key, Bitmap value) {
						if (value != null) {
							Drawable drawable;
							drawable = new BitmapDrawable(value);
							File tmpFile = ImageUtil.createFile(user.getUserId()
									+ ".png");
							ImageUtil.writeToSDCard(drawable, tmpFile);
						}
						imageCacheManager.putBitmap(key, value);
					}

					@Override
					public Bitmap getBitmap(String key) {
						Bitmap img = imageCacheManager.getBitmap(key);
						if (img != null) {
							Drawable drawable;
							drawable = new BitmapDrawable(img);
							File tmpFile = ImageUtil.createFile(user.getUserId()
									+ ".png");
							ImageUtil.writeToSDCard(drawable, tmpFile);
						}
						return img;
					}
				};
				// A new ImageLoader is built on each call over NetApi's ad request queue; the
				// portrait drawable is used both while loading and on error.
				ImageLoader imageLoader = new ImageLoader(
						NetApi.getAdRequestQueue(), imageCache);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						userHeadImage, R.drawable.portrait, R.drawable.portrait);
				imageLoader.get(imageUrl, listener);
			}
		}
		// Completes the check-in that handleAttend deferred until login succeeded, and updates
		// score and sign date as handleAttend does.
		if (Constant.ATTENDANCE == resultCode) {
			NetApi.signUp(UserActivity.this, user.getPhone(),
					user.getPassword(), "2", new NetResponseListener(this, true) {
						@Override
						protected void onSuccess(NetResponseResult response) {
							attendBtn.setEnabled(false);// 不可签到
							// The attend date is saved before the score update here; the final
							// stored state matches handleAttend.
							settingsPreference.setAttrendDate(PubFun
									.getCurrentDate());// 保存当前签到年/月/日
							int addScore = response.getDataJSONObject()
									.optInt("addScore");// 获取增加的分
							int score = user.getScore();// 本地保存中原有的积分
							int totalScore = score + addScore;// 总积分
							userScoreAnimation.setText("+" + addScore);
							userScoreAnimation
									.setAnimation(getMsgLayoutOutAnimation());
							user.setScore(totalScore);
							user.setSignDate(PubFun.getCurrentDate());
							settingsPreference.setUser(user);
							userScore.setText("积分：" + totalScore);
						}

						@Override
						protected void onFailure(Throwable e,
								String err_msg) {
							// The server message is shown as it is.
							Toast.makeText(UserActivity.this, err_msg,
									Toast.LENGTH_SHORT).show();
							super.onFailure(e, err_msg);
						}

						// Volley transport errors get a fixed network-error message before the
						// base handling runs.
						@Override
						public void onErrorResponse(
								VolleyError volleyError) {
							Toast.makeText(UserActivity.this, "网络出错！",
									Toast.LENGTH_SHORT).show();
							super.onErrorResponse(volleyError);
						}

					});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public synchronized DatabaseHelper getDatabaseHelper() {
		// Created lazily on first use, which is the call from initView; synchronized so concurrent
		// callers share one helper.
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getHelper(this);
		}
		return databaseHelper;
	}
}
