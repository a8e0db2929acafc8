/*
 * Presents the special-car menu as a grid and turns each tapped cell into the next screen.
 * bussinessSelect maps grid positions 0 to 5 to activities. Booking (0) and the order list (1)
 * need a logged-in phone; otherwise LoginActivity is started for a result with a flag naming the
 * intended screen. onActivityResult then opens that screen when the result code matches. The back
 * key and the title-bar back button both return to HomePageActivity and finish this screen.
 */
package com.pelbevo.hdbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelbevo.cbus.adapter.CustomListAdapter;
import com.pelbevo.special.ui.NoticePassengersActivity;
import com.pelbevo.special.ui.OrderListActivity;
import com.pelbevo.special.ui.ServiceBulletinsActivity;
import com.pelbevo.special.ui.SpecialBookActivity;
import com.pelbevo.special.ui.SpecialListActivity;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

public class CustomSpecialActivity extends BaseActivity {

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
		setTitle("车辆租赁");
		customList = (GridView)findViewById(R.id.custombus_gridlist);
		adapter = new CustomListAdapter(this, CustomListAdapter.SPECIAL_CAR);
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
	 * Positions follow the adapter's SPECIAL_CAR order; any position outside 0 to 5 leaves intent
	 * null, and the tap does nothing.
	 */
	private void bussinessSelect(int position)
	{
		Intent intent = null;
		switch (position) {
		case 0:
				// The user is re-read on each tap because a login may have happened since
				// onCreate.
				user = settingsPreference.getUser();
				// A null user or an empty phone counts as logged out.
				if (user != null&&!user.getPhone().equals("")){
					intent =  new Intent(this,SpecialBookActivity.class);
				}else{
					Intent userIntent = new Intent(this, LoginActivity.class);
					userIntent.putExtra("flag", "special_book");
					// intent stays null here, so the shared start below is skipped; the target
					// screen is opened from onActivityResult after login.
					startActivityForResult(userIntent, 1);
				}
			break;
			
		case 1:
				user = settingsPreference.getUser();
				if(user != null&&!user.getPhone().equals("")){
					intent = new Intent(this,OrderListActivity.class);
				}else{
					Intent userIntent = new Intent(this, LoginActivity.class);
					userIntent.putExtra("flag", "special_order");
					startActivityForResult(userIntent, 1);
				}
				
			break;
		
			
		case 2:
			intent = new Intent(this,SpecialListActivity.class);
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
		    access.setLink("http://dz.transit.example/dzzcjson/contactUsInfo.do?");
		    access.setParam("");
		    intent=new Intent(this, MyLifeWebViewActivity.class);
		    intent.putExtra("access", access);
		break;
		
		}
		if(intent != null){
			startActivity(intent);
			overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
		}
		
		
	}

	@Override
	public synchronized DatabaseHelper getDatabaseHelper() {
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
		// Back is intercepted so that it leads to the home screen rather than to whatever was
		// below this one.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,HomePageActivity.class);
			startActivity(intent);
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The screen is chosen by the result code; both login launches use request code 1, so
		// requestCode cannot tell them apart.
		if(Constant.SPECIAL_BOOK == resultCode)
		{
			Intent intent = new Intent(this,SpecialBookActivity.class);
			startActivity(intent);
		}else if(Constant.SPECIAL_ORDER == resultCode)
		{
			Intent intent = new Intent(this,OrderListActivity.class);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
