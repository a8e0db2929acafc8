/*
 * Hosts the app's four-tab main screen. It builds the tab fragments, picks the starting tab from
 * the launching intent's "flag" extra, and hands both to a FragmentTabAdapter that swaps fragments
 * into the content container as radio buttons change. Later intents flagged "notice" reselect the
 * second tab, and a login result code opens the user info screen. Back needs two presses within
 * two seconds to exit.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelbevo.cbus.ui.CustomBusFragment;
import com.pelbevo.core.util.UmengUtil;
import com.pelbevo.wbus.adapter.FragmentTabAdapter;
import com.pelbevo.wbus.application.AppManager;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.pelbevo.wbus.fragment.BusNearbyFragment;
import com.pelbevo.wbus.fragment.CollectedFragment;
import com.pelbevo.wbus.fragment.UserFragment;
import com.umeng.message.PushAgent;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {

	private RadioGroup switcherRadioGroup;
	private FragmentTabAdapter tabAdapter;
	/**
	 * Order matters: positions 0 to 3 here must line up with the radio buttons in main_tab_group,
	 * since both the start index and getChildAt(index) rely on it.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private ImageView search;
	private long currentTime;
	/**
	 * Static, so every MainActivity instance shares it; it is cleared from a Timer thread two
	 * seconds after the first back press.
	 */
	private static boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Constant.releseOutBar(MainActivity.this);
		setContentView(R.layout.fragment_main);
		UmengUtil.AutoUpdate(MainActivity.this);
		PushAgent.getInstance(this).enable();
		
		switcherRadioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		fragments.add(new BusNearbyFragment());
		fragments.add(new CollectedFragment());
		fragments.add(new CustomBusFragment());
		fragments.add(new UserFragment());
		// Stays 0 (nearby tab) unless a flag selects another; an unknown non-null flag such as "x"
		// still rechecks child 0.
		int index = 0;
		Intent intent = getIntent();
		if(intent != null){
			String flag = intent.getStringExtra("flag");
			if(flag != null){
				if(flag.equals("notice")){
					index = 1;
				}else if(flag.equals("dz")){
					index = 2;
				}
				((RadioButton)switcherRadioGroup.getChildAt(index)).setChecked(true);
			}
		}
		// The index passed here is the tab the adapter shows first, so it must match the button
		// checked above.
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, switcherRadioGroup,index);
		tabAdapter.setOnRgsExtraCheckedChangedListener(tabAdapter.new OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				Log.i("-----OnRgsExtraCheckedChanged---------", checkedId + "");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * super is not called, so nothing is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	// 推送跳转点击事件
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			String flag = intent.getStringExtra("flag");
			// Only "notice" switches tabs here; a "dz" flag on a later intent leaves the current
			// tab unchanged.
			if (flag != null && flag.equals("notice")) {
				((RadioButton) switcherRadioGroup.getChildAt(1)).setChecked(true);
			}
			
		}
		super.onNewIntent(intent);
	}
	
	// 登录返回后打开用户信息页面
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on resultCode only, so any returning activity that sets Constant.DZ_LOGIN opens
		// the user info page, whatever requestCode was.
		if (Constant.DZ_LOGIN == resultCode) {
			Intent intent = new Intent(MainActivity.this,com.pelbevo.cbus.ui.UserInfoActivity.class);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// First press sets the flag and schedules a reset after 2000 ms. A second press before the
		// reset reaches the else branch and exits.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			AppManager.getAppManager().AppExit(this);
			finish();
		}
	}
}
