/*
 * Lists the comments for one line, with pull-to-refresh and load-more driven by XListViewListener
 * against the comment-list endpoint. The first batch is prefixed with a summary row built from the
 * average score and score breakdown passed in by the caller. As a result, the adapter holds type
 * "1" summary items and type "0" comment items. The button opens the comment form when a user with
 * a phone is stored; otherwise it goes to login and opens the form when login returns the travel
 * login result code.
 */
package com.pelbevo.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelbevo.core.widget.XListView;
import com.pelbevo.travel.adapter.TravelCommentAdapter;
import com.pelbevo.travel.manager.TravelConstant;
import com.pelbevo.travel.model.TravelComment;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.listener.XListViewListener;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelCommentListActivity extends BaseActivity {

	private Button button;
	private LinearLayout noData;
	private XListView listView;
	private TravelCommentAdapter adapter;
	private XListViewListener<TravelComment> xListViewListener;	
	private String lineId;
	private User user;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_comment_list, true);
		setTitle("评论信息");

		listView = (XListView) findViewById(R.id.xListView);
		noData = (LinearLayout) findViewById(R.id.not_data);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				user = preference.getUser();
				// The stored user is checked on each click, so a login made meanwhile is picked
				// up. A user whose phone is empty counts as logged out.
				if (user != null && !user.getPhone().equals("")) {
					Intent intent = new Intent(
							TravelCommentListActivity.this,
							TravelCommentActivity.class);
					intent.putExtra("lineId", lineId);
					startActivity(intent);
				} else {
					Intent intent_login = new Intent(
							TravelCommentListActivity.this,
							LoginActivity.class);
					// The result of this login is handled in onActivityResult, which checks the
					// result code only.
					intent_login.putExtra("flag", "travel_login");
					startActivityForResult(intent_login, 1);
				}
			}
		});

		adapter = new TravelCommentAdapter(this); // 设定adapter
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true); // 设置xListView可上拉加载
		listView.setPullRefreshEnable(true); // 设置xListView可下拉刷新

		Intent intent = this.getIntent();
		// lineId is both the query parameter for the refresh below and the value passed on to the
		// comment form.
		lineId = intent.getStringExtra("lineId");
		final String avgScore = intent.getStringExtra("avgScore");
		final ArrayList<String> scoreScaleList = intent.getStringArrayListExtra("scoreScaleList");
		xListViewListener = new XListViewListener<TravelComment>(this,
				listView, adapter, TravelConstant.CRUISE_COMMENT_LIST, "") {

			@Override
			protected List<TravelComment> parserData(JSONArray array) throws JSONException {
				List<TravelComment> list = new ArrayList<TravelComment>();
				JSONObject json;
				// The summary row is added only while the adapter is empty, which is normally the
				// first load. Once comments exist, later batches append comment rows only.
				if(adapter.getDataList().size()==0){   //将评分加在第一个
				TravelComment com = new TravelComment();
				com.setType("1");
				com.setScoreScaleList(scoreScaleList);
				com.setAvgScore(avgScore);
				list.add(com);
				}
				for (int i = 0; i < array.length(); i++) {
					json = array.getJSONObject(i);
					TravelComment comment = new TravelComment();
					comment.setType("0");
					comment.setContent(json.optString("content"));
					comment.setName(json.optString("userName"));
					comment.setTime(json.optString("commentTime"));
					comment.setId(json.optString("id"));
					comment.setLineId(json.optString("lineId"));
					list.add(comment);
				}
				// The size is compared to 1 because the summary row is counted: a first batch with
				// zero comments gives size 1 and shows the empty notice. A later batch with no
				// summary row and exactly one comment also sets the notice.
				displayNoDate(list != null && list.size() > 1 ? false : true);
				return list;
			}
			

			@Override
			protected void failNotifi(Throwable error, String content) {
				if (content != null && !content.equals("")) {
					Toast.makeText(getApplicationContext(), content,
							Toast.LENGTH_SHORT).show();
				}
				// Failure shows the empty notice but leaves any rows already listed.
				displayNoDate(true);
			}
		};

		listView.setXListViewListener(xListViewListener);
		// The initial load, filtered to this line by the lineId parameter.
		xListViewListener.refresh(new String[][] { { "lineId", lineId } });
	}

	/**
	 * 设置是否有数据加载
	 */
	private void displayNoDate(boolean noDate) {
			// The list stays visible in both cases; only the notice toggles, so the summary row
			// stays on screen above it.
			if(noDate){
				listView.setVisibility(View.VISIBLE);
				noData.setVisibility(View.VISIBLE);
			}
			else{
				listView.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
			}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the result code is checked, not requestCode, so any child screen returning
		// Constant.TRAVEL_LOGIN opens the comment form.
		if (Constant.TRAVEL_LOGIN == resultCode) {
			Intent intent = new Intent(this,
					TravelCommentActivity.class);
			intent.putExtra("lineId", this.lineId);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
