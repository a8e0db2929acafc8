/*
 * Base activity for the app's screens. onCreate sets up the database helper, the preferences, the
 * inflater and the push agent, then registers the screen with AppManager. All the wrapped
 * setContentView overloads end in one method. It stacks an optional title bar, an optional
 * divider, the content and an ad banner in a vertical LinearLayout, then initTitle hides the title
 * buttons until a setTitle variant shows them. The banner loads when the window gains focus, and
 * the database helper is closed and nulled in both finish and onDestroy.
 */
package com.pelbevo.wbus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.core.util.Tools;
import com.pelbevo.core.widget.AdView;
import com.pelbevo.wbus.application.AppManager;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.calmefen.hdbus.R;

public class BaseActivity extends Activity {
	
	protected static final int RESULT_SELECTED = 100;

	protected static final int DATA_REFRESHED = 101;

	public static final String LAST_TITLE = "lasttitle";

	protected LayoutInflater inflater;

	public static final int LEFT_BUTTON = 1;

	public static final int RIGHT_BUTTON = 2;

	/**
	 * Created only on the first wrapped setContentView. Later calls find it set and add no new
	 * banner to their new layout.
	 */
	protected AdView adView = null;

	/**
	 * Set to "1" only by the wrapped setContentView, which is also the only place adView is
	 * created. So whenever the equals check in onWindowFocusChanged runs, adType is non-null.
	 */
	protected String adType = null;

	protected DatabaseHelper databaseHelper = null;

	protected ImageView leftButton;

	protected Button rightButton;

	protected TextView titleView;

	protected RelativeLayout titleBar;

	protected String title;

	protected SettingPreference preference = null;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Constant.releseOutBar(this);
		super.onCreate(savedInstanceState);
		// Creates the helper if needed, and the preferences are built on that same instance.
		databaseHelper = getDatabaseHelper();
		preference = new SettingPreference(databaseHelper);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PushAgent.getInstance(this).onAppStart();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Overriding this means that a subclass calling setContentView(int) still gets the title
		// bar and the ad. The NoTitle methods call super directly to skip the wrapping.
		setContentView(layoutResID, false);
	}
	
	
	
	@Override
	public void setContentView(View view) {
		setContentView(view, false,true);
	}

	public void setContentView(int layoutResID, boolean hasDivider) {
		// Inflating with a null parent drops the root's layout params. The three-argument method
		// then replaces them.
		View v = inflater.inflate(layoutResID, null);
		setContentView(v, hasDivider,true);
	}
	
	public void setContentView(int layoutResID, boolean hasDivider,boolean isTopTitleView) {
		View v = inflater.inflate(layoutResID, null);
		setContentView(v, hasDivider,isTopTitleView);
	}

	public void setContentView(View view, boolean hasDivider,boolean isTopTitleView) {
		adType = "1";
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		if (isTopTitleView) {
			titleBar = (RelativeLayout) inflater.inflate(R.layout.titlebar, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(Constant.isKitkatVersion()){
				// On KitKat and later the title bar is pushed down by the status bar height.
				params.topMargin = Tools.getStatusBarHeight(this);
			}
			mainLayout.addView(titleBar, params);
		}
		if (hasDivider) {
			ImageView titleDivider = new ImageView(this);
			titleDivider.setBackgroundResource(R.drawable.title_bar_divider);
			mainLayout.addView(titleDivider, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// With weight 1 the content fills all the height left between the title bar or divider and
		// the wrap-content ad banner.
		layoutParams.weight = 1;
		view.setLayoutParams(layoutParams);
		mainLayout.addView(view);
		if (adView == null) {
			adView = new AdView(this);
			mainLayout.addView(adView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		super.setContentView(mainLayout);
		// initTitle runs after super.setContentView because findViewById can only find views once
		// the hierarchy is attached.
		initTitle();
	}
	
	
	/**
	 * Works only after a layout with a title bar, since leftButton is set only by initTitle.
	 */
	public void setLeftImage(int resourceId){
		leftButton.setBackgroundResource(resourceId);
	}
	

	
	
	
	/**
	 * Each time the window gains focus, the ad is loaded again with type "1" and the screen's
	 * simple class name. The helper is fetched again because finish may have nulled it.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (adView != null) {
				if (databaseHelper == null) {
					databaseHelper = DatabaseHelper.getHelper(this);
				}
				if (adType.equals("1")) {
					adView.initAd(databaseHelper, "1", this.getClass().getSimpleName());
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}


	/**
	 * No title bar or ad is added here. initTitle does nothing unless an earlier wrapped call set
	 * titleBar.
	 */
	protected void setContentViewNoTitle(int resId) {
		super.setContentView(resId);
		initTitle();
	}

	protected void setContentViewNoTitle(View view) {
		super.setContentView(view);
		initTitle();
	}

	protected void initTitle() {
		if (titleBar != null) {
			leftButton = (ImageView) findViewById(R.id.titleBack);
			rightButton = (Button) findViewById(R.id.titleSave);
			titleView = (TextView) findViewById(R.id.titleText);
			if (titleView != null) {
				titleView.setBackgroundDrawable(null);// 设置标题的背景
			}
			if (leftButton != null) {
				// Both buttons start hidden, and the setTitle variants make them visible.
				leftButton.setVisibility(View.INVISIBLE);
				leftButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The subclass hook runs first, and then the screen always finishes.
						handleLeftEvent(LEFT_BUTTON);
						finish();
					}
				});
			}
			if (rightButton != null) {
				rightButton.setVisibility(View.INVISIBLE);
				rightButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						handleTitleBarEvent(RIGHT_BUTTON);
					}
				});
			}
		}
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The simple class name makes each subclass report as its own page. onPause closes the
		// page.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (databaseHelper != null) {
			databaseHelper.close();
			// Nulling the field stops a second close, because finish may already have closed the
			// helper.
			databaseHelper = null;
		}
		super.onDestroy();
	}
	
	/**
	 * This overload and the two after it show the left button by default and no right button text.
	 */
	protected void setTitle(String title) {
		setTitle(true, title, null);
	}

	protected void setTitle(boolean showLeftButton, String title) {
		setTitle(showLeftButton, title, null);
	}

	/**
	 * Passes null text, so the right button stays hidden and the left button shows the given
	 * image.
	 */
	protected void setTitle(int leftButtonImg, String title) {
		setTitle(leftButtonImg, title, null);
	}

	protected void setTitle(String title, String rightButtonText) {
		setTitle(true, title, rightButtonText);
	}

	protected void setTitle(String title, int rightButtonImg) {
		setTitle(true, title, rightButtonImg);
	}

	/**
	 * When there is no title bar, only the text is stored. When titleView exists, both buttons are
	 * assumed to exist too.
	 */
	private void setTitle(boolean showLeftButton, String title,
			String rightButtonText) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			if (rightButtonText != null) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(rightButtonText);
			}
			if (showLeftButton) {
				leftButton.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void setTitle(boolean showLeftButton, String title,
			int rightButtonImg) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			// -1 means no right image, so the right button stays hidden.
			if (rightButtonImg != -1) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setBackgroundResource(rightButtonImg);
			}
			if (showLeftButton) {
				leftButton.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void setTitle(int leftButtonImg, String title,
			String rightButtonText) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			if (rightButtonText != null) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(rightButtonText);
			}
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setBackgroundResource(leftButtonImg);
		}
	}

	/**
	 * Always shows both buttons with the images given.
	 */
	protected void setTitle(int leftButtonImg, String title, int rightButtonImg) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(rightButtonImg);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setBackgroundResource(leftButtonImg);
		}
	}

	/**
	 * Returns the last text passed to any setTitle variant, even when no title bar exists.
	 */
	protected String getTitle2() {
		return title;
	}

	/**
	 * Only RIGHT_BUTTON reaches the hook, and any other value is ignored.
	 */
	protected void handleTitleBarEvent(int button) {
		if (button == RIGHT_BUTTON) {
			handleTitleBarRightButtonEvent();
		}
	}

	protected void handleLeftEvent(int button) {
		if (button == LEFT_BUTTON) {
			handleTitleBarLeftButtonEvent();
		}
	}



	protected String getCurrentUserId() {
		return CustomApplication.sharedApp().user.getUserId();
	}



	/**
	 * Empty hooks that subclasses override to react to the title buttons.
	 */
	protected void handleTitleBarRightButtonEvent() {

	}

	protected void handleTitleBarLeftButtonEvent() {

	}

	/**
	 * Synchronized lazy creation. The same instance is returned until finish or onDestroy closes
	 * it and nulls the field.
	 */
	public synchronized DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getHelper(this);
		}
		return databaseHelper;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The helper is closed right after super.finish. onDestroy then finds it null and skips
		// the close.
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	

}
