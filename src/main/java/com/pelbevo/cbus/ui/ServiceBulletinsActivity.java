/*
 * Loads the list of service notices and opens the detail screen for the one tapped. initData
 * requests the notices from NetApi.serviceNotice and parses the reply into a NoticeEntity.
 * initView fills the list only when the result code is "1". The click listener sends the tapped
 * NoticeData to ServerBulletinsDetailActivity under the key "notice", which that screen reads
 * back. noticeEntity is kept in a field so the click listener sees the same data list the adapter
 * shows.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.ServerBulletinsListAdapter;
import com.pelbevo.cbus.entity.NoticeData;
import com.pelbevo.cbus.entity.NoticeEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.List;

import org.json.JSONException;

public class ServiceBulletinsActivity extends BaseActivity {
	private ListView listView;
	private LinearLayout noData; // 无数据图标
	private NoticeEntity noticeEntity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serice_bulletins_layout, true);
		setTitle("服务公告");
		initData();
	}
	
	/**
	 * 获取服务公告
	 */
	private void initData() {
		listView = (ListView) findViewById(R.id.serice_bull_listview);
		noData = (LinearLayout) findViewById(R.id.not_data);
		
		// Casting null to String[][] picks which serviceNotice overload is called. The false flag
		// is passed to the listener for this load.
		NetApi.serviceNotice(this, (String[][]) null, new NetResponseListener(this,false) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				String json = response.getJsonStr();
				if (json != null) {
					// The no-data view is hidden before parsing. If the result code is not "1" or
					// parsing throws, the screen shows an empty list with no no-data view.
					noData.setVisibility(View.GONE);
					try {
						noticeEntity = ParseJSON.noticeList(json);
						if("1".equals(noticeEntity.resultCode))
						initView(noticeEntity);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					noData.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			protected void onFailure(Throwable error, String content) {
				//失败
				noData.setVisibility(View.VISIBLE);
			    if (content != null && !content.equals("")) {
			    	Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
				}
			    super.onFailure(error, content);
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView(NoticeEntity noticeEntity) {
		List<NoticeData> data = noticeEntity.data;
		if (data!=null) {
			listView.setAdapter(new ServerBulletinsListAdapter(this, data));
		}
		
		// The listener is set even when data is null. In that case the list has no adapter and so
		// no rows to tap.
		listView.setOnItemClickListener(new BulletItemOnClick());
	}
	
	class BulletItemOnClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ServiceBulletinsActivity.this,ServerBulletinsDetailActivity.class);
			// position indexes noticeEntity.data, the same list the adapter was given in initView.
			intent.putExtra("notice",noticeEntity.data.get(position));
			startActivity(intent);
			
		}
		
	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default closing animation with the app's slide and fade pair.
		overridePendingTransition(R.anim.slide_alpha_in,R.anim.slide_alpha_out);
	}
}
