/*
 * Shows the bus line list in an expandable list, loaded once the view is built. onCreateView binds
 * the views and calls initData, which asks NetApi.getIndex for the list and parses the reply into
 * a FirstPageEntity. Each group is one line and each child is one of its stations. lineArray is
 * kept in a field so the child-click listener can look up the tapped line and station and open
 * LineDetailActivity. The loadNum counter from the base fragment decides whether later loads show
 * progress to the user.
 */
package com.pelbevo.cbus.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.LineListAdapter;
import com.pelbevo.cbus.entity.FirstPageEntity;
import com.pelbevo.cbus.entity.LineListDataEntity;
import com.pelbevo.cbus.entity.LineListDetailEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.calmefen.hdbus.R;

import java.util.List;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class ScheduleListFragment extends BaseScheduleFragment{
	private FirstPageEntity firstPageEntity;
	private List<LineListDataEntity> lineArray;
	private ExpandableListView lineListView;
	private LinearLayout noData;
	private Context mAppContext;
	public ScheduleListFragment(){
		super();
	}
	
	
	public ScheduleListFragment(String titleName){
		super(titleName);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds the views before initData runs, because the response callbacks write straight into
		// noData and lineListView.
		View view = getViews(inflater, R.layout.activity_first_page_layout, container, false, true);
		noData = (LinearLayout) view.findViewById(R.id.not_data);
		lineListView = (ExpandableListView) view.findViewById(R.id.line_expand_listview);
		titleVisible(false);
		// Kept so the toasts in the callbacks still have a context to use.
		mAppContext = getActivity().getApplicationContext();
        initData();
        return view;
	}
	
	private void initData(){
		
		// 非首次加载时静默请求
		boolean postQuiltly=false;
		// loadNum only grows after a list is shown, so a failed first load still runs visibly the
		// next time.
		if(loadNum > 0){
			postQuiltly = true;
		}
		
	
		NetApi.getIndex(getActivity(), "1", "0", new NetResponseListener(getActivity(),postQuiltly) {

			@Override
			protected void onSuccess(NetResponseResult response) {

				String json = response.getJsonStr();
				
				if (json != null) {
    				try {
    					// On a JSONException the field keeps whatever it held before, so the null
    					// check below only catches a first load that fails to parse.
    					firstPageEntity = ParseJSON.firstPageList(json);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				
    				if (firstPageEntity != null) {
    					noData.setVisibility(View.GONE);
    					
    					lineArray = firstPageEntity.getLineArray();
    					if (lineArray != null) {
    						lineListView.setOnChildClickListener(new OpenListItemOnClick());
    						// The adapter gets the same list object the click listener reads, so
    						// group and child positions match the lookups in onChildClick.
    						lineListView.setAdapter(new LineListAdapter(getActivity(), lineArray,"0"));
    						lineListView.setGroupIndicator(null);
    						//展开第一个列表
    						lineListView.expandGroup(0);
    						loadNum++;
    					} else {
    						noData.setVisibility(View.VISIBLE);
    						Toast.makeText(mAppContext, "服务器异常", Toast.LENGTH_SHORT).show();
    					}
    					
    				} else {
    					noData.setVisibility(View.VISIBLE);
    					Toast.makeText(mAppContext, "服务器异常", Toast.LENGTH_SHORT).show();
    				}
				} else {
					noData.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity().getApplicationContext(), "服务器异常",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			// Shows the no-data view, and a toast only when the server sent a non-empty message.
			// The base listener still gets the error.
			@Override
			protected void onFailure(Throwable error, String content) {
				//失败
				noData.setVisibility(View.VISIBLE);

			    if (content != null && !content.equals("")) {
			    	Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT).show();
				}
			    super.onFailure(error, content);
			}

		});
		
	}
	

	
	/**
	 * 展开列表选择监听
	 */
	class OpenListItemOnClick implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// groupPosition picks the line and childPosition picks the station inside that line's
			// data list. The child index is also passed on as "mPosition".
			Intent intent = new Intent(ScheduleListFragment.this.getActivity(),
					LineDetailActivity.class);
			intent.putExtra("StationId", lineArray.get(groupPosition)
					.getData().get(childPosition).getId());
			intent.putExtra("lindId",
					lineArray.get(groupPosition).getLineId());
			intent.putExtra("mPosition", childPosition);
			startActivity(intent);
			// Returning false leaves the click marked as not consumed.
			return false;
		}

	}
}
