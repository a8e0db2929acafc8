/*
 * Shows the passenger notices: the first two appear as fixed rows and any others in a list below.
 * Each one opens WebViewActivity with its name as the title and its content as the body. The views
 * are bound in onCreateView and the notices are fetched from onActivityCreated. The success
 * callback parses the JSON into a PassengersEntity and fills the fixed rows and the list from its
 * data. It shows the no-data panel when the result code is not "1", when the data is empty, or
 * when the request fails. oneOrTwoList holds the notices behind the two fixed rows and list holds
 * the rest, in the order the click handlers expect.
 */
package com.pelbevo.travel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.adapter.PassengersAdapter;
import com.pelbevo.cbus.entity.PassengerDetailEntity;
import com.pelbevo.cbus.entity.PassengersEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.hdbus.ui.WebViewActivity;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TravelPassengersNoticeFragment extends BaseFragment {

	private Context mAppContext;
	private PassengersEntity entity = new PassengersEntity();
	private TextView firstText;
	private LinearLayout firstLayout;
	private LinearLayout secondLayout;

	private TextView secondText;
	private ListView listView;
	private LinearLayout noData;

	/**
	 * Notices behind the fixed rows: index 0 for the first row, and index 1 for the second row
	 * when there is one.
	 */
	private List<PassengerDetailEntity> oneOrTwoList = new ArrayList<PassengerDetailEntity>();
	/**
	 * Notices from the third one onward; list position 0 holds the server's third notice.
	 */
	private List<PassengerDetailEntity> list = new ArrayList<PassengerDetailEntity>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getViews(inflater,
				R.layout.activity_notice_passengers_layout, container, false,
				true);
		// 设置标题
		setTitle(true, "乘客须知");
		mAppContext = getActivity();
		noData = (LinearLayout) view.findViewById(R.id.not_data);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getNoticeDate();
	}

	public void initView(View view) {
		firstText = (TextView) view.findViewById(R.id.passengers_textview_first);
		firstLayout = (LinearLayout) view.findViewById(R.id.first_layout);
		// Both fixed rows share one listener class, which tells them apart by view id.
		firstLayout.setOnClickListener(new OnClickSinle());
		
		secondText = (TextView) view.findViewById(R.id.passengers_textview_second);
		secondLayout = (LinearLayout) view.findViewById(R.id.second_layout);
		secondLayout.setOnClickListener(new OnClickSinle());
		
		listView = (ListView) view.findViewById(R.id.passengers_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mAppContext, WebViewActivity.class);
				// The position indexes list, which is the same list given to PassengersAdapter, so
				// rows and entries line up.
				intent.putExtra("title", list.get(position).getName());
				intent.putExtra("content", list.get(position).getContent());
				startActivity(intent);
			}
		});
		
	}

	private void getNoticeDate() {
		NetApi.getCruisePassagerNotice(mAppContext, new NetResponseListener(
				mAppContext, false) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				// A null body ends the callback and leaves the views unchanged.
				String json = response.getJsonStr();
				if (json != null) {
					try {
						// If parsing fails, entity keeps its previous value (at first, the new
						// instance from the field) and the checks below run against it.
						entity = ParseJSON.passengerNotice(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					return;
				}

				if (entity != null) {
					// Only result code "1" counts as success; any other code shows the no-data
					// panel and toasts the server's description.
					if (entity.getResultCode().equals("1")) {
						if (entity.getData().isEmpty()) {
							noData.setVisibility(View.VISIBLE);
							firstLayout.setVisibility(View.GONE);
							secondLayout.setVisibility(View.GONE);
							return;
						}
						noData.setVisibility(View.GONE);
						// The first notice always exists here, because the empty case has already
						// returned.
						oneOrTwoList.add(entity.getData().get(0));
						
						firstText.setText(entity.getData().get(0).getName());
						firstLayout.setVisibility(View.VISIBLE);
						// For example, with five notices the rows show notices 0 and 1, and the
						// loop below puts notices 2, 3 and 4 in the list.
						if (entity.getData().size() >= 2) {
							secondLayout.setVisibility(View.VISIBLE);
							oneOrTwoList.add(entity.getData().get(1));
							secondText.setText(entity.getData().get(1).getName());
						} else {
							// With only one notice the second row is hidden, so index 1 of
							// oneOrTwoList is never clicked.
							secondLayout.setVisibility(View.GONE);
						}
						// Cleared before refilling, so a repeated response replaces the list
						// entries instead of adding to them.
						list.clear();
						for (int i = 2; i < entity.getData().size(); i++) {
							list.add(entity.getData().get(i));
						}
						
						
						listView.setAdapter(new PassengersAdapter(getContext(),list));
					} else {
						noData.setVisibility(View.VISIBLE);
						Toast.makeText(getContext(), entity.getResultDes(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null entity is reported with a network error toast and the no-data panel.
					noData.setVisibility(View.VISIBLE);
					Toast.makeText(getContext(), "网络错误",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				// A failure always shows the no-data panel and toasts the message only when it is
				// non-empty; the superclass handler runs last.
				noData.setVisibility(View.VISIBLE);
				if ((content != null) && (!content.equals(""))) {
					Toast.makeText(mAppContext, content,
							Toast.LENGTH_SHORT).show();
				}
				super.onFailure(error, content);
			}

		});

	}
	
	private class  OnClickSinle implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Rows are told apart by id; a row is visible only after its notice has been added to
			// oneOrTwoList.
			switch (v.getId()) {
			case R.id.first_layout:
				Intent intent = new Intent(mAppContext, WebViewActivity.class);
				intent.putExtra("title", oneOrTwoList.get(0).getName());
				intent.putExtra("content", oneOrTwoList.get(0).getContent());
				startActivity(intent);
				break;
			case R.id.second_layout:
				Intent intent1 = new Intent(mAppContext, WebViewActivity.class);
				intent1.putExtra("title", oneOrTwoList.get(1).getName());
				intent1.putExtra("content", oneOrTwoList.get(1).getContent());
				startActivity(intent1);
				break;
			default:
				break;
			}
		}
	}
}
