/*
 * Loads the reservable line list from the index API and shows it as an expandable list grouped by
 * line, with the first group opened. onCreateView binds the views, hides the title, keeps the
 * application context and starts the request. The reply fills lineArray and sets the adapter, or
 * shows the no-data panel with a toast. Tapping a child row opens the line detail screen for that
 * stop, line and row position, read from the same lineArray the adapter shows.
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
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.calmefen.hdbus.R;

import java.util.List;

import org.json.JSONException;

/**
 * 预约班车
 * 
 */
@SuppressLint("ValidFragment")
public class FutureLineListFragment extends BaseScheduleFragment {
	/** * 上下班线路列表 */
	private ExpandableListView lineListView;
	/** * 线路列表实体 */
	private List<LineListDataEntity> lineArray;
	/** * 首页需要加载的预加载数据 */
	private FirstPageEntity firstPageEntity;
	/** * 无数据显示 */
	private LinearLayout noData;

	/**
	 * The no-argument constructor lets Android recreate the fragment; the String one is why
	 * ValidFragment lint is suppressed.
	 */
	public FutureLineListFragment() {
		super();
	}

	public FutureLineListFragment(String name) {
		super(name);
	}
	/** * 获取application */
	private Context mAppContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getViews(inflater, R.layout.activity_first_page_layout,
				container, false, true);
		lineListView = (ExpandableListView) view
				.findViewById(R.id.line_expand_listview);
		noData = (LinearLayout) view.findViewById(R.id.not_data);
		titleVisible(false);

		// Most toasts in the reply callback use this application context.
		mAppContext = getActivity().getApplicationContext();

		initData();
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		NetApi.getIndex(getActivity(), "0", "0", new NetResponseListener(
				getActivity(), true) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				String jsonString = response.getJsonStr();
				if (jsonString != null) {
					try {
						// A parse failure is only printed and firstPageEntity stays as it was,
						// null on the first load, which leads to the no-data branch below.
						firstPageEntity = ParseJSON.firstPageList(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The panel is hidden first and shown again by each failing branch.
					noData.setVisibility(View.GONE);
					if (firstPageEntity != null) {
						lineArray = firstPageEntity.getLineArray();
												
						if (lineArray != null) {

							lineListView
									.setOnChildClickListener(new OpenListItemOnClick());
							lineListView.setAdapter(new LineListAdapter(
									getActivity(), lineArray, "0"));
							lineListView.setGroupIndicator(null);
							// Opens the first group so its stops are visible on arrival.
							lineListView.expandGroup(0);

						} else {
							noData.setVisibility(View.VISIBLE);
							Toast.makeText(mAppContext, "服务器异常",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						noData.setVisibility(View.VISIBLE);
						Toast.makeText(mAppContext, "服务器异常",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					noData.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity().getApplicationContext(),
							"服务器异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onFailure(Throwable error, String content) {

				// Any failure shows the no-data panel, even when there is no message to toast.
				noData.setVisibility(View.VISIBLE);
				if ((content != null) && (!content.equals(""))) {
					Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT)
							.show();
				}
				super.onFailure(error, content);
			}

		});

	}

	/**
	 * listview监听上下班线路位置
	 * 
	 */
	private class OpenListItemOnClick implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(getActivity(), LineDetailActivity.class);
			// Positions index lineArray, the same list the adapter was given, so the group and
			// child picked match the row tapped; the line key is spelled lindId.
			intent.putExtra("StationId", lineArray.get(groupPosition).getData()
					.get(childPosition).getId());
			intent.putExtra("lindId", lineArray.get(groupPosition).getLineId());
			intent.putExtra("mPosition", childPosition);
			startActivity(intent);
			// Returning false reports the click as not consumed.
			return false;
		}
	}

}
