/*
 * Hosts the cruise section's four tab fragments (home, order list, passenger notice, contact us)
 * under a bottom RadioGroup. FragmentTabAdapter manages them and starts on index 0. When the
 * activity receives a new intent whose extras carry "travel" set to "order", it checks the second
 * radio button to switch to the order list. It also does not save its state.
 */
package com.pelbevo.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelbevo.travel.fragment.TravelContactUsFragment;
import com.pelbevo.travel.fragment.TravelFragment;
import com.pelbevo.travel.fragment.TravelOrderListFragment;
import com.pelbevo.travel.fragment.TravelPassengersNoticeFragment;
import com.pelbevo.wbus.adapter.FragmentTabAdapter;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 游轮主页
 *
 */
public class TravelMainActivity extends FragmentActivity{
	
	private RadioGroup switcherRadioGroup; // 主页面下方的导航栏 
	private FragmentTabAdapter tabAdapter; // 中间内容分栏切换适配器
	/**
	 * The list order gives each fragment's index. changeSelect checks child 1, which matches the
	 * order list fragment added second here.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>(); // 创建Fragment列表添加相应的对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_travel_main);
		
		switcherRadioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		
		fragments.add(new TravelFragment());
		fragments.add(new TravelOrderListFragment());
		fragments.add(new TravelPassengersNoticeFragment());
		fragments.add(new TravelContactUsFragment());
		
		// 在Activity中得到RadioGroup，并创建FragmentTabAdapter来管理Fragment
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content,switcherRadioGroup,0);
		// The extra listener only logs the checked id and does not change the tabs.
		tabAdapter.setOnRgsExtraCheckedChangedListener(tabAdapter.new OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
												 int checkedId, int index) {
				Log.i("-----OnRgsExtraCheckedChanged---------", checkedId+"");
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only onNewIntent calls changeSelect. The intent that first creates the activity does not
		// pick a tab, so it always opens on index 0.
		changeSelect(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不调用super,阻止activity保存fragment的状态
	}
	
	private void changeSelect(Intent intent){
		// Without extras there is no tab request, so the current tab stays.
		if (intent == null || intent.getExtras() == null)
			return;

		String type = intent.getExtras().getString("travel");
		if (type != null) {
			if (type.equals("order")) {
				((RadioButton) switcherRadioGroup.getChildAt(1)).setChecked(true);
			}
		}
	}
}
