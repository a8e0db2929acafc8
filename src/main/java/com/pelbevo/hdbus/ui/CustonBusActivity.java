/*
 * Presents the custom-bus menu as a grid and maps positions 0 to 6 to the next screen. Position 1,
 * the user-info page, needs a logged-in phone. If the user is logged in, it opens directly and
 * this screen finishes; otherwise LoginActivity is started for a result, and onActivityResult
 * opens the user-info page on DZ_LOGIN. The back key and the title-bar back button both return to
 * HomePageActivity.
 */
package com.pelbevo.hdbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelbevo.cbus.adapter.CustomListAdapter;
import com.pelbevo.cbus.ui.MessageBoardActivity;
import com.pelbevo.cbus.ui.NoticePassengersActivity;
import com.pelbevo.cbus.ui.ScheduleListActivity;
import com.pelbevo.cbus.ui.ServiceBulletinsActivity;
import com.pelbevo.cbus.ui.TravelSurveyActivity;
import com.pelbevo.cbus.ui.UserInfoActivity;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

public class CustonBusActivity extends BaseActivity {

	private GridView customList;
	private CustomListAdapter adapter;
	private SettingPreference settingsPreference;
	private DatabaseHelper databaseHelper;
	private User user;
	protected String adType = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_custombus,true, true);
		
		databaseHelper = getDatabaseHelper();
		settingsPreference = new SettingPreference(databaseHelper);
		user = settingsPreference.getUser();
		setTitle("定制巴士");
		customList = (GridView)findViewById(R.id.custombus_gridlist);
		adapter = new CustomListAdapter(this,CustomListAdapter.CUSTOM);
		customList.setAdapter(adapter);
		customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				bussinessSelect(position);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Positions follow the adapter's CUSTOM order; any position outside 0 to 6 leaves intent null,
	 * and the tap does nothing.
	 */
	private void bussinessSelect(int position)
	{
		Intent intent = null;
		switch (position) {
		case 0:
			intent =  new Intent(this,ScheduleListActivity.class);
			break;
			
		case 1:
			// Re-read on each tap so that a login made after onCreate is seen; a null user or an
			// empty phone counts as logged out.
			user = settingsPreference.getUser();
			if(user != null && !user.getPhone().equals("")){
				// Unlike the other cases, this screen is started here and this activity finishes.
				// intent stays null, so the shared start below does not run a second time.
				Intent intent1 = new Intent(this,UserInfoActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
				finish();
			}else{
				Intent userIntent = new Intent(this, LoginActivity.class);
				userIntent.putExtra("flag", "dz_login");
				startActivityForResult(userIntent, 1);
			}
			break;
		
			
		case 2:
			intent = new Intent(this,TravelSurveyActivity.class);
			break;
			
		case 3:
			intent = new Intent(this,NoticePassengersActivity.class);
			break;
			
		case 4:
			intent = new Intent(this,ServiceBulletinsActivity.class);
			break;
			
		case 5:
			//联系我们
		    AccessCooperate access = new AccessCooperate();
		    access.setName("联系我们");
		    access.setLink("http://dz.transit.example/newjson/contactUs.do");
		    access.setParam("");
		    intent=new Intent(this, MyLifeWebViewActivity.class);
		    intent.putExtra("access", access);
		break;
		case 6:
			intent = new Intent(this,MessageBoardActivity.class);
			break;
		
		}
		if(intent != null){
			startActivity(intent);
			overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
		}
		
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a login this screen is not finished, unlike the already-logged-in path, so
		// returning from the user-info page lands back here.
		if(Constant.DZ_LOGIN == resultCode)
		{
			Intent intent = new Intent(this,UserInfoActivity.class);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public synchronized DatabaseHelper getDatabaseHelper() {
		// Fetches the helper once and caches it; synchronized so that two first calls cannot both
		// fetch it.
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getHelper(this);
		}
		
		return databaseHelper;
	}
	
	@Override
	protected void handleTitleBarLeftButtonEvent() {

		super.handleTitleBarLeftButtonEvent();
		Intent intent = new Intent(this,HomePageActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted so that it leads to the home screen and closes this one.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,HomePageActivity.class);
			startActivity(intent);
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
