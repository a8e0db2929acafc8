/*
 * Shows a list of service notices fetched from the server. On creation it requests the notices,
 * parses the returned JSON into a NoticeEntity and, when the result code is "1", binds that
 * entity's data list to the ListView. The noticeEntity field links the network callback to the
 * item-click listener, which opens the detail screen for the tapped notice. The empty-state layout
 * is shown when the response carries no JSON or the request fails.
 */
package com.pelbevo.special.ui;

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
import com.pelbevo.cbus.ui.ServerBulletinsDetailActivity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.List;

import org.json.JSONException;

/** 
 * 服务公告列表
 * @ClassName: ServiceBulletinsActivity 
 */
public class ServiceBulletinsActivity extends BaseActivity{
	private ListView listView;
	private NoticeEntity noticeEntity;
	private LinearLayout noData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serice_bulletins_layout, true);
		setTitle("服务公告");
		// Must run after setContentView, because initData looks up views from the layout it sets.
		initData();
	}
	
	private void initData(){
		listView = (ListView)findViewById(R.id.serice_bull_listview);
		noData = (LinearLayout) findViewById(R.id.not_data);
		NetApi.getServiceNotice(this, null, new NetResponseListener(this, false) {
			
			@Override
			protected void onSuccess(NetResponseResult response) {
				String json = response.getJsonStr();
				if(json != null){
					// The empty state is hidden as soon as any JSON arrives. If parsing then
					// throws or the code is not "1", the screen shows neither rows nor the empty
					// state.
					noData.setVisibility(View.GONE);
					try {
						noticeEntity = ParseJSON.noticeList(json);
						// Only result code "1" fills the list; any other code leaves the adapter
						// unset.
						if("1".equals(noticeEntity.resultCode)){
							initView(noticeEntity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					noData.setVisibility(View.VISIBLE);
				}
			}
			
			 @Override
			 protected void onFailure(Throwable error, String content) {
				 noData.setVisibility(View.VISIBLE);
				 // The toast is shown only when the server supplied a non-empty message; the
				 // empty-state view is shown either way.
				 if (content != null && !content.equals("")){
					 Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
			 	 }
				 
				 super.onFailure(error, content);
			}
		});
	}
	
	private void initView(final NoticeEntity noticeEntity) {
		List<NoticeData> data = noticeEntity.data;
		if(data != null){
			listView.setAdapter(new ServerBulletinsListAdapter(this, data));
		}
		listView.setOnItemClickListener(new BulletItemOnClick());
	}
	
	class BulletItemOnClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ServiceBulletinsActivity.this,ServerBulletinsDetailActivity.class);
			// The position indexes the same data list that was handed to the adapter, so the extra
			// is the notice on the tapped row.
			intent.putExtra("notice", noticeEntity.data.get(position));
			startActivity(intent);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this pair of animations replaces the default exit
		// transition.
		overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
	}
	
}
