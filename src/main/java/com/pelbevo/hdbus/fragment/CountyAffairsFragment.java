/*
 * Fetches county news from a paged server query, lists it with pull-to-refresh and pull-to-load,
 * and opens a tapped entry in MyLifeWebViewActivity. onCreateView wires the list view, a
 * NewsListAdapter and an anonymous NewsXListViewListener, then starts the first load. getData
 * collects banner strings into three fragment-held lists, and parserData turns those lists plus
 * the news array into News rows. A loading text shows until the first parse or failure, and
 * displayNoDate swaps the list for an empty-state view.
 */
package com.pelbevo.hdbus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.ui.BaseScheduleFragment;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.widget.XNewsListView;
import com.pelbevo.wbus.adapter.NewsListAdapter;
import com.pelbevo.wbus.listener.NewsXListViewListener;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.News;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the title constructor; the empty constructor is the one Android can
 * call when it recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class CountyAffairsFragment extends BaseScheduleFragment {

	private XNewsListView listView;
	private LinearLayout noData;
	private Context mAppContext;
	private User user;
	private NewsListAdapter mAdapter;
	
	private NewsXListViewListener<News> xListViewListener;
	
	/**
	 * Parallel banner lists: entry i of each describes the same banner, so they are filled and
	 * cleared together.
	 */
	private List<String> titleList = new ArrayList<String>();
	private List<String> imgList = new ArrayList<String>();
	private List<String> linkList = new ArrayList<String>();
	
	private TextView loadingText;
	public CountyAffairsFragment(){}

	public CountyAffairsFragment(String titleName) {
		super(titleName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogBus.e("-----CountyAffairsFragment------", "-----onCreateView------");
		View view = getViews(inflater,R.layout.activity_newslist_layout, container, false, true);
		titleVisible(false);
		mAppContext = getActivity();

		listView = (XNewsListView)view. findViewById(R.id.xListView);
		noData = (LinearLayout)view.findViewById(R.id.not_data);
		loadingText = (TextView)view.findViewById(R.id.loading_text);
		loadingText.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new ListItemOnClick());
	    // This callback and ListItemOnClick build the same AccessCooperate and start the same web
	    // activity, so a change to how detail pages open belongs in both.
	    mAdapter = new NewsListAdapter(mAppContext, new NewsListAdapter.LayoutClickListener(){
			@Override
			public void onLayoutOnListener(String link) {
				AccessCooperate access = new AccessCooperate();
				access.setName("新闻详情");
				access.setLink(link);
				access.setParam("");
				Intent intent = new Intent(mAppContext, MyLifeWebViewActivity.class);
				intent.putExtra("access", access);
				startActivity(intent);
			}
	    }, listView);
	    listView.setAdapter(mAdapter);
	    listView.setPullLoadEnable(true);
	    listView.setPullRefreshEnable(true);
	    xListViewListener = new NewsXListViewListener<News>(mAppContext,listView, mAdapter,"http://news.example/iWeixin/anon/GovernmentInfo/county/query.do", "") {
			
			@Override
			protected List<News> parserData(JSONArray array) throws JSONException {
				loadingText.setVisibility(View.GONE);
				List<News> list = new ArrayList<News>();
				// parserData reads the banner lists that getData fills. Any banner entry puts one
				// type "1" row first on the first page, followed by the type "0" news rows.
				if (pageIndex == PAGESTART && imgList != null && imgList.size() > 0) {
					News news1 = new News();
					news1.setType("1");
					list.add(news1);
					
					mAdapter.setDataList(titleList, imgList,linkList);
				}
				
			    // optString gives an empty string for a missing key instead of throwing, but a
			    // non-object element makes getJSONObject throw JSONException.
			    for (int i = 0; i < array.length(); i++) {
				     JSONObject object1 = array.getJSONObject(i);
				     News news = new News();
				     news.setType("0");
				     news.setNewsId(object1.optString("id"));
				     news.setLinkUrl(object1.optString("url"));
				     news.setNewsCount(object1.optString("visitNum"));
				     news.setNewsTime(object1.optString("makeTime"));
				     news.setPicUrl(object1.optString("image"));
				     news.setTitle(object1.optString("title"));
				    list.add(news);
			      }
			    // When a banner row exists the list is never empty, so the no-data view shows only
			    // on the first page when there are no banner entries and no news items.
			    boolean displayNoData = pageIndex == PAGESTART && (list == null || list.size() <= 0);
			    displayNoDate(displayNoData);
				return list;
			}
			
			@Override
			protected void getData(NetResponseResult mResult, boolean clearCache) throws JSONException {
				JSONArray banners = mResult.getDataJSONObject().optJSONArray("topInfoArr");
				// Old banners are dropped only when this response has at least one banner and
				// clearCache is set. Example: two stored banners plus a cleared response of three
				// leaves three, an uncleared one leaves five, and a response with no banners keeps
				// the old two.
				if (banners.length() > 0 && clearCache) {
					imgList.clear();
					titleList.clear();
					linkList.clear();
				}
				for (int i = 0; i < banners.length(); i++) {
				     JSONObject banner = banners.getJSONObject(i);
				     imgList.add(banner.optString("image"));
				     titleList.add(banner.optString("title"));
				     linkList.add(banner.optString("url"));
			    }
			}
			@Override
			protected void failNotifi(Throwable error, String content) {
				loadingText.setVisibility(View.GONE);
				// A failure hides the list in favour of the no-data view only if nothing is listed,
				// and shows the server or error text.
				displayNoDate(mAdapter.getCount() <= 0);
				Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT).show();
			}
		};
		listView.setXListViewListener(xListViewListener);
		// The cast gives null the String[][] type so the call matches that refresh signature; the
		// first load starts as soon as the view exists.
		xListViewListener.refresh((String[][])null);
		return view;
	}
	

	/**
	 * After each call exactly one of the list and the empty-state view is visible.
	 */
	private void displayNoDate(boolean displayNoData) {
		if (displayNoData) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}

	/**
	 * ListView的条目点击事件。
	 */
	class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the tapped position; only positions the adapter resolves to a non-null item
			// open a page, and that item is cast to News for its link.
			if (mAdapter.getClickedItem(arg2) != null) {
				AccessCooperate access = new AccessCooperate();
				access.setName("新闻详情");
				access.setLink(((News) mAdapter.getClickedItem(arg2)).getLinkUrl());
				access.setParam("");
				Intent intent = new Intent(mAppContext, MyLifeWebViewActivity.class);
				intent.putExtra("access", access);
				startActivity(intent);
			}
		}
	}
	
}
