/*
 * Lists published notices in a pull-to-refresh, load-more list and opens the tapped one in
 * NoticeDetailActivity. XListViewListener sends the request with the app key and hands each
 * returned JSON array to parserData, which turns every object into a Notice. The list is swapped
 * for a no-data view when nothing is listed, either after a successful empty load or after a
 * failed request.
 */
package com.pelbevo.wbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelbevo.core.widget.XListView;
import com.pelbevo.wbus.adapter.NoticeAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.listener.XListViewListener;
import com.pelbevo.wbus.model.Notice;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {

	private NoticeAdapter adapter;

	private XListView listView;

	private LinearLayout noData;

	private XListViewListener<Notice> xListViewListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds both the list and the no-data view that displayNoDate switches between.
		setContentView(R.layout.xlistview, true);

		setTitle("消息公告");

		listView = (XListView) findViewById(R.id.xListView);
		noData = (LinearLayout) findViewById(R.id.not_data);
		listView.setOnItemClickListener(new ListItemOnClick());
		adapter = new NoticeAdapter(this);
		listView.setAdapter(adapter);

		listView.setPullLoadEnable(true);

		listView.setPullRefreshEnable(true);

		xListViewListener = new XListViewListener<Notice>(NoticeActivity.this,
				listView, adapter,
				"http://203.0.113.10:9002/manage/notice/queryHasPublish.do", "") {

			@Override
			protected List<Notice> parserData(JSONArray array)
					throws JSONException {
				// Each JSON object gives one Notice; optString returns an empty string for any
				// missing field, so a partial object still becomes a row.
				List<Notice> list = new ArrayList<Notice>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);

					Notice notice = new Notice();
					notice.setSerialNo(json.optString("serialNo"));
					notice.setTopic(json.optString("topic"));
					notice.setPublishDate(json.optString("publishDate"));
					notice.setPublishName(json.optString("publishName"));
					notice.setSimpleText(json.optString("simpleText"));
					notice.setContentUrl(json.optString("contentUrl"));
					list.add(notice);
				}

				// The list is never null here; an empty page with nothing loaded yet switches to the no-data view.
				displayNoDate((list == null || list.size() <= 0) && adapter.getCount() <= 0);
				return list;
			}

			@Override
			protected void failNotifi(Throwable error, String content) {
				// A request failure shows the no-data view only if no rows are listed.
				displayNoDate(adapter.getCount() <= 0);
			}
		};
		listView.setXListViewListener(xListViewListener);

		// The request parameters are given as name and value pairs.
		xListViewListener.refresh(new String[][] { { "appId",
				CustomApplication.sharedApp().appKey } });
	}

	/**
	 * Exactly one of the list and the no-data view is visible at a time: true shows the no-data
	 * view, false shows the list.
	 */
	private void displayNoDate(boolean flag) {
		if (flag) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}

	class ListItemOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Notices with no entry at the clicked position are ignored.
			Notice notice = (Notice) adapter.getClickedItem(position);
			if (notice != null) {
				Intent intent = new Intent(NoticeActivity.this,
						NoticeDetailActivity.class);
				// The topic becomes the detail page's title and the content URL is the page
				// NoticeDetailActivity loads, read from the "url" extra.
				intent.putExtra("title",
						((Notice) adapter.getClickedItem(position)).getTopic());
				intent.putExtra(
						"url",
						((Notice) adapter.getClickedItem(position))
								.getContentUrl());
				startActivity(intent);
			}
		}

	}

}
