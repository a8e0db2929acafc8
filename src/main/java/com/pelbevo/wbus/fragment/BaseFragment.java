/*
 * Base fragment that wraps each fragment's inflated body in a vertical layout, optionally topped
 * by a title bar and divider and followed by an ad view, and that gives subclasses a shared
 * database helper and preferences. onCreate must run before getViews, because getViews builds its
 * layouts with the context saved there. The title setters only take effect after getViews has run
 * with the title shown, since they skip views that are still null. On resume the ad is started and
 * the page start is reported to the analytics agent; on pause the page end is reported; the ad
 * reference is dropped with the view and the helper is closed on destroy.
 */
package com.pelbevo.wbus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevo.core.util.Tools;
import com.pelbevo.core.widget.AdView;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.umeng.analytics.MobclickAgent;
import com.calmefen.hdbus.R;

/**
 * 用于Fragment的基类，封装了Title和数据库操作
 */
public class BaseFragment extends Fragment {

	/**
	 * Codes passed to handleTitleBarEvent; only RIGHT_BUTTON leads to an action there.
	 */
	public static final int LEFT_BUTTON = 1;
	public static final int RIGHT_BUTTON = 2;
	
	protected DatabaseHelper databaseHelper = null;
	protected AdView adView = null;
	/**
	 * getViews sets this to "1", and onResume starts the ad only while it is still "1", so a
	 * subclass can overwrite it after getViews to skip the ad.
	 */
	protected String adType = null;
	
	public String titleName = "";
	
	public Context mContext;
	
	protected View titleBar;
	protected ImageView leftButton;
	protected Button rightButton;
	private TextView titleView;
	private ImageView mImageViewLine;
	
	/**
	 * 首选项配置
	 */
	protected SettingPreference preference = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getViews builds its layouts with this context, so it must not be called before onCreate.
		mContext = getActivity();
		databaseHelper = getDatabaseHelper();
		preference = new SettingPreference(databaseHelper);
	}

	public View getViews(LayoutInflater inflater, int resource,
			ViewGroup root, boolean attachToRoot) {

		return getViews(inflater, resource, root, attachToRoot, false);
	}

	public View getViews(LayoutInflater inflater, int resource,
			ViewGroup root, boolean attachToRoot, boolean isDisplayTitle) {

		adType = "1";
		LinearLayout parentLayout = new LinearLayout(mContext);
		parentLayout.setOrientation(LinearLayout.VERTICAL);//垂直排列
		LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The body later reuses these params; weight 1 lets it take the height left over by the
		// wrap-content title bar above and ad below.
		parentLp.weight = 1;
		parentLayout.setLayoutParams(parentLp);
		/*获取titleBar**/
		if(isDisplayTitle) {
			titleBar = inflater.inflate(R.layout.fragment_titlebar, null);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Pushes the title bar down by the status bar height when Constant.isKitkatVersion
			// holds.
			if(Constant.isKitkatVersion()) {
				llp.topMargin = Tools.getStatusBarHeight(getActivity());
			}
			parentLayout.addView(titleBar, llp);
			
			// initTitle hides both buttons; subclasses show them through the setTitle overloads.
			initTitle(titleBar);
			
			//标题栏下方的分割线
			mImageViewLine = new ImageView(mContext);
			mImageViewLine.setBackgroundResource(R.drawable.title_bar_divider);
			LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parentLayout.addView(mImageViewLine, lineLp);
		}
		/*获取BodyView**/
		View bodyView = inflater.inflate(resource, root, attachToRoot);
		parentLayout.addView(bodyView, parentLp);
		
		// The check is by simple class name, so renaming or subclassing BusNearbyFragment changes
		// whether an ad is added. Because of the adView null check, a second call before
		// onDestroyView adds no ad.
		if(adView == null && !this.getClass().getSimpleName().equals("BusNearbyFragment")) {
			adView = new AdView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parentLayout.addView(adView, lp);
		}
		
		parentLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches unconsumed, so they pass on as they would without
				// a listener.
				return false;
			}
		});

		return parentLayout;
		
	}

	protected void initTitle(View view) {
		// Buttons and title text are wired only when the inflated view contains lyTitleBar;
		// otherwise they stay null and the setters do nothing.
		if (view.findViewById(R.id.lyTitleBar) != null) {
			titleView = (TextView) view.findViewById(R.id.titleText);
			leftButton = (ImageView)view.findViewById(R.id.titleBack);
			if (leftButton != null) {
				leftButton.setVisibility(View.INVISIBLE);
				leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The back button finishes the hosting activity directly;
						// handleTitleBarLeftButtonEvent is not called from here.
						getActivity().finish();
					}
				});
			}
			rightButton = (Button)view.findViewById(R.id.titleSave);
			if (rightButton != null) {
				rightButton.setVisibility(View.INVISIBLE);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handleTitleBarEvent(BaseFragment.RIGHT_BUTTON);
					}
				});
			}
		}
	}
	
	/**
	 * 设置Title的显示名称
	 * 
	 * @param title
	 */
	protected void setTitle(String title) {
		if(titleView != null ) {
			titleView.setText(title);
		}
	}
	
	/**
	 * Title是否显示
	 * @param status
	 */
	protected void titleVisible(boolean status) {
		// Both views exist only after getViews ran with isDisplayTitle true; before that this call
		// has no effect.
		if(titleBar != null && mImageViewLine != null) {
			if(status) {
				titleBar.setVisibility(View.VISIBLE);
				mImageViewLine.setVisibility(View.VISIBLE);
			} else {
				titleBar.setVisibility(View.GONE);
				mImageViewLine.setVisibility(View.GONE);
			}
		}
	}
	
	protected void setTitle(boolean isBackIcon, String title) {
		if (leftButton != null) {
			if (isBackIcon) {
				leftButton.setVisibility(View.VISIBLE);
			} else {
				leftButton.setVisibility(View.GONE);
			}
		}
		if (titleView != null ) {
			titleView.setText(title);
		}
	}

	protected void setTitle(String title, int rightButtonParamInt) {
		if (titleView != null ) {
			titleView.setText(title);
			// -1 keeps the right button hidden; any other value is used as a drawable resource for
			// its background. Nothing changes while titleView is null.
			if (rightButtonParamInt != -1) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setBackgroundResource(rightButtonParamInt);
			}
		}
	}

	protected void handleTitleBarEvent(int button) {
		if (button == RIGHT_BUTTON) {
			handleTitleBarRightButtonEvent();
		}
	}

	/**
	 * Empty hook that subclasses override to react to the right title button.
	 */
	protected void handleTitleBarRightButtonEvent() {
	}

	protected void handleTitleBarLeftButtonEvent() {
	}

	public synchronized DatabaseHelper getDatabaseHelper() {
		// Fetched lazily; after onDestroy closes and clears the helper, the next call fetches one
		// again.
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getHelper(getActivity());
		}
		return databaseHelper;
	}
	
	public void onSaveInstanceState(Bundle outState) {

	}
	
	public void onResume() {
		// The adView check comes first, so adType is never read while no ad was added.
		if(adView != null && adType.equals("1")) {
			adView.initAd(databaseHelper, "1", this.getClass().getSimpleName());
		}
		super.onResume();
		// The page name is the runtime simple class name, so each subclass is reported on its own.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	public void onSelected() {
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the reference lets the next getViews, after the view is recreated, add a fresh
		// ad.
		adView = null;
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
}
