/*
 * Shows the travel agency home screen, with a carousel of ad images above a list of agencies, both
 * filled from one query. The views and the adapter are built in onCreateView, and the query runs
 * from onActivityCreated, so the views already exist when the response arrives. On success the
 * response's "image" array fills the carousel and its "travelAgency" array fills the list. Tapping
 * a carousel page opens that page's link in a browser, and tapping an agency opens
 * TravelLineActivity with that agency's id. The lists are fields shared by the response callback
 * and the click handlers.
 */
package com.pelbevo.travel.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.widget.flashview.FlashViewAD;
import com.pelbevo.core.widget.flashview.FlashViewListener;
import com.pelbevo.travel.adapter.TravelAdapter;
import com.pelbevo.travel.model.ParseJSON;
import com.pelbevo.travel.model.TravelInfo;
import com.pelbevo.travel.ui.TravelLineActivity;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.pelbevo.wbus.model.Ad;
import com.pelbevo.wbus.model.User;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelFragment extends BaseFragment {

	private TravelAdapter adapter;
	private Context mAppContext;
	private User user;
	private FlashViewAD flashViewAD;
	private ListView listView;
	/**
	 * Carousel image addresses and their links, kept in the same order so that carousel page N
	 * uses imageUrls N and linkUrls N.
	 */
	private List<String> imageUrls = new ArrayList<>();
	private List<String> linkUrls = new ArrayList<>();
	private ArrayList<Ad> adList = new ArrayList<Ad>();
	/**
	 * Agencies in list order; row clicks index into this list by position, so it must stay in step
	 * with what the adapter was given.
	 */
	private ArrayList<TravelInfo> travelList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getViews(inflater, R.layout.fragment_travel_layout,
				container, false, true);
		// 设置标题
		setTitle(true, "旅行社");
		mAppContext = getActivity();
		flashViewAD = (FlashViewAD) view.findViewById(R.id.flash_view_AD);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new myItemOnClick());
		adapter = new TravelAdapter(mAppContext);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	private void initData() {
		NetApi.queryTravelMain(mContext, new NetResponseListener(mContext,
				false) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				// All lists are cleared before refilling so a repeated success replaces rather
				// than appends.
				adList.clear();
				travelList.clear();
				imageUrls.clear();
				linkUrls.clear();
				JSONObject object = response.getDataJSONObject();
				try {
					// getJSONArray throws when either key is missing or is not an array, which
					// jumps to the catch below before anything is shown and leaves every list
					// cleared.
					JSONArray objectAD = object.getJSONArray("image");
					JSONArray objectTravel = object.getJSONArray("travelAgency");
					adList.addAll(ParseJSON.parserMainInfoAD(objectAD));
					travelList.addAll(ParseJSON
							.parserMainInfoTravel(objectTravel));

					// Carousel links are only collected when there is at least one ad; with none,
					// imageUrls stays empty and no page click listener is set.
					if (adList.size() > 0) {
						for (Ad ad : adList) {
							imageUrls.add(ad.getXpicUrl());
							linkUrls.add(ad.getLink());
						}
						flashViewAD.setOnPageClickListener(new FlashViewListener() {
							@Override
							public void onClick(int position) {
								// imageUrls and linkUrls are filled together, so a non-empty
								// imageUrls means each page position has a matching link.
								if (imageUrls.size() > 0) {
									toBrowser(linkUrls.get(position));
								}
							}
						});
					}
					// Also called when there are no ads, and then it passes an empty list.
					flashViewAD.setImageUris(imageUrls);
					adapter.setTravelList(travelList);
					// The adapter is attached here rather than in onCreateView, so the list stays
					// empty until the first successful response.
					listView.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The superclass failure handling always runs first; a toast is shown only when
				// the message is non-empty.
				if ((content != null) && (!content.equals(""))) {
					Toast.makeText(mAppContext, content,
							Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	// ListView内部条目点击事件
	class myItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps straight into travelList; for example, tapping the third row sends
			// the id from travelList.get(2) as the "travelId" extra.
			String travelId = travelList.get(position).getId();
			Intent intent = new Intent(getActivity(), TravelLineActivity.class);
			intent.putExtra("travelId", travelId);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Opens the link with an ACTION_VIEW intent; any exception, such as no app being able to
	 * handle the URI, is swallowed, so a bad link does nothing.
	 */
	public void toBrowser(String link) {
		try {
			Uri uri = Uri.parse(link);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {

		}
	}

}
