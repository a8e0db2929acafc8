/*
 * Shows the custom-bus feature menu as a grid and opens the matching screen for a tapped position.
 * onCreate loads the saved user from the settings store, and onCreateView builds the grid and
 * forwards each click position to bussinessSelect. That method maps positions 0 to 6 to an Intent
 * and starts it through the host activity with a fade. The personal-center entry checks for a
 * logged-in user first and sends anyone else to the login screen.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelbevo.cbus.adapter.CustomListAdapter;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

/**
 * 定制巴士功能
 * 
 */
public class CustomBusFragment extends BaseFragment {
	/** * 定制巴士功能列表 */
	private GridView customList;
	/** * 定制巴士功能adapter */
	private CustomListAdapter adapter;
	/** * 数据库文件保存帮助 */
	private SettingPreference settingsPreference;
	/** * 用户实体 */
	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getViews(inflater, R.layout.fragment_custombus, container,
				false, true);
		setTitle("定制巴士");
		customList = (GridView) view
				.findViewById(R.id.custombus_gridlist);
		// CUSTOM selects which item set CustomListAdapter shows. Each grid position maps to one case
		// in bussinessSelect.
		adapter = new CustomListAdapter(getActivity(), CustomListAdapter.CUSTOM);
		customList.setAdapter(adapter);
		customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bussinessSelect(position);
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建数据库操作帮助类
		settingsPreference = new SettingPreference(databaseHelper);
		// onCreate runs before onCreateView, so settingsPreference exists before any grid click
		// reaches bussinessSelect.
		user = settingsPreference.getUser();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 定制巴士功能点击
	 * 
	 * @param type 功能在列表中的位置
	 */
	private void bussinessSelect(int type) {
		Intent intent = null;
		switch (type) {
		case 0:
			// 班车日程
			intent = new Intent(getActivity(), ScheduleListActivity.class);
			break;
		case 1:
			// The user is read again at click time so a login completed after onCreate is seen.
			user = settingsPreference.getUser();	
			// 个人中心
			if (user!=null&&!user.getPhone().equals("")) {
				intent = new Intent(getActivity(), UserInfoActivity.class);
			} else {
				Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				// 登录调用
				loginIntent.putExtra("flag", "dz_login");
				// Login is started for a result with request code 1 and the dz_login flag; intent
				// stays null here, so nothing else starts.
				startActivityForResult(loginIntent, 1);
			}
			break;
		case 2:
			// 调查问卷
			intent = new Intent(getActivity(), TravelSurveyActivity.class);
			break;
		case 3:
			// 提醒乘车乘客
			intent = new Intent(getActivity(), NoticePassengersActivity.class);
			break;
		case 4:
			// 服务公告
			intent = new Intent(getActivity(), ServiceBulletinsActivity.class);
			break;
		case 5:
			// 联系我们
			AccessCooperate cooperateCu = new AccessCooperate();
			cooperateCu.setName("联系我们");
			cooperateCu.setLink("http://dz.busapp.example/newjson/contactUs.do");
			cooperateCu.setParam("");

			intent = new Intent(getActivity(), MyLifeWebViewActivity.class);
			intent.putExtra("access", cooperateCu);
			break;
		case 6:
			// 留言板
			intent = new Intent(getActivity(), MessageBoardActivity.class);
			break;
		}
		// Positions outside 0 to 6 and the login branch leave intent null, so nothing is started
		// and no transition plays.
		if (intent != null) {
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_alpha_in,
					R.anim.slide_alpha_out);
		}
	}

}
