/*
 * Fetches the passenger notice list from the server and shows it. The first two entries go into
 * two fixed rows and the rest into a ListView, and tapping any of them opens NoticeDetailActivity
 * with that entry. Views other than noData are bound only in the success callback. oneOrTwoList
 * holds the entries behind the fixed rows and list holds those behind the list view; both are
 * filled from a successful response and read by the click handlers.
 */
package com.pelbevo.special.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.PassengersAdapter;
import com.pelbevo.cbus.entity.PassengerDetailEntity;
import com.pelbevo.cbus.entity.PassengersEntity;
import com.pelbevo.cbus.ui.NoticeDetailActivity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NoticePassengersActivity extends BaseActivity {

	private TextView firstText, secondText;
	private LinearLayout firstLayout, secondLayout, noData;
	/**
	 * Parsed response; replaced each time parsing succeeds.
	 */
	private PassengersEntity entity = new PassengersEntity();
	/**
	 * Entries at index 0 and 1 of the response, read by OnClickSinle at those same indexes.
	 */
	private List<PassengerDetailEntity> oneOrTwoList = new ArrayList<PassengerDetailEntity>();
	/**
	 * Entries from index 2 onward; a list row position indexes straight into this list.
	 */
	private List<PassengerDetailEntity> list = new ArrayList<PassengerDetailEntity>();
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_notice_passengers_layout, true);
		super.setTitle("乘客须知");
		noData = (LinearLayout) findViewById(R.id.not_data);
		getNoticeDate();
	}

	/**
	 * Binds the views and makes both fixed rows visible; it runs before the data is applied, so
	 * the rows may be hidden again afterwards.
	 */
	public void initView() {
		firstText = (TextView) findViewById(R.id.passengers_textview_first);
		firstLayout = (LinearLayout) findViewById(R.id.first_layout);
		firstLayout.setVisibility(View.VISIBLE);
		firstLayout.setOnClickListener(new OnClickSinle());
		secondText = (TextView) findViewById(R.id.passengers_textview_second);
		secondLayout = (LinearLayout) findViewById(R.id.second_layout);
		secondLayout.setVisibility(View.VISIBLE);
		secondLayout.setOnClickListener(new OnClickSinle());
		listView = (ListView) findViewById(R.id.passengers_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					Intent intent = new Intent(NoticePassengersActivity.this,
							NoticeDetailActivity.class);
					// arg2 is the row position, which indexes list; since list starts at data
					// entry 2, row 0 opens entry 2.
					intent.putExtra("entity", (Serializable) list.get(arg2));
					startActivity(intent);
			}
		});
	}

	private void getNoticeDate() {
		NetApi.getPassagerNotice(this, new NetResponseListener(this, false) {

			@Override
			protected void onSuccess(NetResponseResult response) {
				String result = response.getJsonStr();
				if (result != null) {
					// Views are bound here rather than in onCreate, which is why onFailure only
					// touches noData.
					initView();
					try {
						// On a JSONException entity keeps its earlier value, on the first call the
						// instance made by the field initializer.
						entity = ParseJSON.passengerNotice(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (entity != null) {
						// Result code "1" means success; any other code shows the no-data view and
						// the server's description.
						if (entity.getResultCode().equals("1")) {
							// An empty data list hides both fixed rows and returns before the list
							// view gets an adapter.
							if (entity.getData().isEmpty()) {
								noData.setVisibility(View.VISIBLE);
								firstLayout.setVisibility(View.GONE);
								secondLayout.setVisibility(View.GONE);
								return;
							}
							noData.setVisibility(View.GONE);
							oneOrTwoList.add(entity.getData().get(0));
							firstText.setText(entity.getData().get(0)
									.getName());
							// With one entry only the first row shows; with five, entries 0 and 1
							// fill the rows and entries 2 to 4 go into the list.
							if (entity.getData().size() >= 2) {
								secondLayout.setVisibility(View.VISIBLE);
								oneOrTwoList.add(entity.getData().get(1));
								secondText.setText(entity.getData().get(1)
										.getName());
							} else {
								secondLayout.setVisibility(View.GONE);
							}
							for (int i = 2; i < entity.getData().size(); i++) {
								list.add(entity.getData().get(i));
							}
							listView.setAdapter(new PassengersAdapter(
									getContext(), list));
						} else {
							noData.setVisibility(View.VISIBLE);
							Toast.makeText(getContext(),
									entity.getResultDes(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						noData.setVisibility(View.VISIBLE);
						Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				noData.setVisibility(View.VISIBLE);
				// A duration of 0 is Toast.LENGTH_SHORT; the no-data view shows whether or not a
				// message is toasted.
				if (content != null && !content.equals("")) {
					Toast.makeText(NoticePassengersActivity.this, content, 0)
							.show();
				}
				super.onFailure(error, content);
			}
		});
	}

	private class OnClickSinle implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The row id picks the index into oneOrTwoList: first row 0, second row 1. A row is
			// visible only when its entry was added.
			switch (v.getId()) {
			case R.id.first_layout:
				Intent first = new Intent(NoticePassengersActivity.this,
						NoticeDetailActivity.class);
				first.putExtra("entity",
						(Serializable) oneOrTwoList.get(0));
				startActivity(first);
				break;
			case R.id.second_layout:
				Intent second = new Intent(NoticePassengersActivity.this,
						NoticeDetailActivity.class);
				second.putExtra("entity",
						(Serializable) oneOrTwoList.get(1));
				startActivity(second);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide and fade animation pair whenever this activity closes.
		overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
	}

}
