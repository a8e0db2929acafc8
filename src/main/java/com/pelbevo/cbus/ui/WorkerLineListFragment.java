/*
 * Requests the first-page line list through NetApi.getIndex and shows it in an expandable list.
 * Groups come from lineArray and children come from each entry's data list. onCreateView binds the
 * views, hides the title and calls initData. The response callback fills lineArray, which the
 * child click listener later reads to build the LineDetailActivity intent. A null, unparsable or
 * line-less response shows the not_data layout with a toast instead.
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

/**
 * Lint flags Fragments with non-default constructors, and this annotation silences it. When the
 * system recreates the fragment it uses the no-arg constructor, so no title is passed in that
 * case.
 */
@SuppressLint("ValidFragment")
public class WorkerLineListFragment extends BaseScheduleFragment {

	private ExpandableListView lineListView;
	private List<LineListDataEntity> lineArray;

	private FirstPageEntity firstPageEntity;

	private LinearLayout noData;

	private Context mAppContext;

	public WorkerLineListFragment(String titleName) {
		super(titleName);
	}

	public WorkerLineListFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = getViews(inflater, R.layout.activity_first_page_layout, container, false,
				true);
		noData = (LinearLayout) v.findViewById(R.id.not_data);
		lineListView = (ExpandableListView) v
				.findViewById(R.id.line_expand_listview);
		titleVisible(false);
		// mContext is inherited. Both it and mAppContext receive the application context, which
		// the toasts below use so they are not tied to the Activity.
		mContext = getActivity().getApplicationContext();
		mAppContext = getActivity().getApplicationContext();

		initData();
		return v;
	}

	
	/**
	 * 请求首页的数据
	 */
	private void initData() {
		// loadNum grows only after a load that yields a non-null lineArray. So the first request
		// passes false to the listener, and later reloads pass true.
		boolean isHideTitle = false;
		if (loadNum > 0)
			isHideTitle = true;
		NetApi.getIndex(getActivity(), "1", "1", new NetResponseListener(
				getActivity(), isHideTitle) {

			@Override
			protected void onSuccess(NetResponseResult response) {// 请求成功回调
				String json = response.getJsonStr();
				if (json != null) {
					try {
						// If this throws, firstPageEntity keeps its previous value: null on the
						// first load, or the last good result on a reload.
						firstPageEntity = ParseJSON.firstPageList(json);// 把json解析成首页实体
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (firstPageEntity != null) {
						noData.setVisibility(View.GONE);
						lineArray = firstPageEntity.getLineArray();
						if (lineArray != null) {
							lineListView
									.setOnChildClickListener(new OpenListItemOnClick());
							lineListView.setAdapter(new LineListAdapter(
									getActivity(), lineArray,
									"1"));
							lineListView.setGroupIndicator(null);
							// Opens the first group so its children are visible without a tap.
							lineListView.expandGroup(0);
							loadNum++;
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
			protected void onFailure(Throwable error, String content) {// 请求失败回调
				noData.setVisibility(View.VISIBLE);
				// The server's message is toasted only when it is non-null and non-empty; the
				// not_data layout is shown either way.
				if ((content != null) && (!content.equals("")))
					Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT)
							.show();
				super.onFailure(error, content);
			}
		});
	}

	// 监听
	class OpenListItemOnClick implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(getActivity(), LineDetailActivity.class);
			// Indexes the same lineArray the adapter was built from, so groupPosition and
			// childPosition match the tapped row.
			intent.putExtra("StationId", ((LineListDetailEntity) lineArray.get(groupPosition).getData()
					.get(childPosition)).getId());
			intent.putExtra("lindId", lineArray.get(groupPosition).getLineId());
			intent.putExtra("mPosition", childPosition);
			startActivity(intent);
			// Returning false leaves the click unconsumed for the list's default handling.
			return false;
		}
	}

}
