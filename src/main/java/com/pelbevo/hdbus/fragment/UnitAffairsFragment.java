/*
 * Lists unit-level news from a paged query, the same way as the county list but against the unit
 * endpoint. The fragment builds its views and adapter in onCreateView, hands paging and network
 * results to an anonymous NewsXListViewListener, and reacts through three overrides: getData
 * stores banner image, title and link strings, parserData builds the rows from them and the news
 * array, and failNotifi reports errors. Taps on rows or adapter layouts both open
 * MyLifeWebViewActivity with the item's link.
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
 * Lint is silenced for the title constructor; Android recreates the fragment through the empty
 * one.
 */
@SuppressLint("ValidFragment")
public class UnitAffairsFragment extends BaseScheduleFragment {

	private XNewsListView listView;
	private LinearLayout noData;
	private Context mAppContext;
	@SuppressWarnings("unused")
	private User user;
	private NewsListAdapter mAdapter;
	
	private NewsXListViewListener<News> xListViewListener;
	
	/**
	 * The three lists stay index-aligned, one banner per index, because getData adds to and clears
	 * them in the same steps.
	 */
	private List<String> titleList = new ArrayList<String>();
	private List<String> imgList = new ArrayList<String>();
	private List<String> linkList = new ArrayList<String>();
	private TextView loadingText;
	public UnitAffairsFragment(){}

	public UnitAffairsFragment(String titleName) {
		super(titleName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogBus.e("-----UnitAffairsFragment------", "-----onCreateView------");
		View view = getViews(inflater,R.layout.activity_newslist_layout, container, false, true);
		titleVisible(false);
		mAppContext = getActivity();

		listView = (XNewsListView)view. findViewById(R.id.xListView);
		noData = (LinearLayout)view.findViewById(R.id.not_data);
		loadingText = (TextView)view.findViewById(R.id.loading_text);
		loadingText.setVisibility(View.VISIBLE);
		
		listView.setOnItemClickListener(new ListItemOnClick());
	    // The adapter's layout callback hands back only a link, which is wrapped the same way as
	    // in ListItemOnClick before the web activity starts.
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
	    xListViewListener = new NewsXListViewListener<News>(mAppContext,listView, mAdapter, "http://news.example/iWeixin/anon/GovernmentInfo/unit/query.do", "") {
			
			@Override
			protected List<News> parserData(JSONArray array) throws JSONException {
				loadingText.setVisibility(View.GONE);
				List<News> list = new ArrayList<News>();
				// Banner data gathered by getData adds a single type "1" row at index 0 of the first
				// page, ahead of the type "0" news rows.
				if (pageIndex == PAGESTART && imgList != null && imgList.size() > 0) {
					News news = new News();
					news.setType("1");
					list.add(news);
					
					mAdapter.setDataList(titleList, imgList,linkList);
				}
			    // Each array element becomes a type "0" row; missing keys read as empty strings,
			    // while an element that is not an object throws JSONException.
			    for (int i = 0; i < array.length(); i++) {
				     JSONObject object = array.getJSONObject(i);
				     News news = new News();
				     news.setType("0");
				     news.setNewsId(object.optString("id"));
				     news.setLinkUrl(object.optString("url"));
				     news.setNewsCount(object.optString("visitNum"));
				     news.setNewsTime(object.optString("makeTime"));
				     news.setPicUrl(object.optString("image"));
				     news.setTitle(object.optString("title"));
				     list.add(news);
			      }
			    // Any banner row keeps the list non-empty, so the no-data view appears only
			    // on the first page without both banners and news.
			    boolean displayNoData = pageIndex == PAGESTART && (list == null || list.size() <= 0);
			    displayNoDate(displayNoData);
				return list;
			}
			
			@Override
			protected void getData(NetResponseResult mResult, boolean clearCache) throws JSONException {
				JSONArray banners = mResult.getDataJSONObject().optJSONArray("topInfoArr");
				// Stored banners are replaced only when clearCache is set and the response carries
				// banners; otherwise new entries are appended and an empty banner array changes
				// nothing.
				if (banners.length() > 0 && clearCache) {
					imgList.clear();
					titleList.clear();
					linkList.clear();
				}
				for (int i = 0; i < banners.length(); i++) {
				     JSONObject object = banners.getJSONObject(i);
				     imgList.add(object.optString("image"));
				     titleList.add(object.optString("title"));
				     linkList.add(object.optString("url"));
			    }
			}
			
			@Override
			protected void failNotifi(Throwable error, String content) {
				loadingText.setVisibility(View.GONE);
				// On failure the empty-state view replaces the list only if nothing is listed, and
				// the failure text is shown briefly.
				displayNoDate(mAdapter.getCount() <= 0);
				Toast.makeText(mAppContext, content, Toast.LENGTH_SHORT).show();
			}
		};
		listView.setXListViewListener(xListViewListener);
		// Casting null to String[][] picks that refresh signature, so loading begins right after
		// the views are wired.
		xListViewListener.refresh((String[][])null);
		return view;
	}
	

	/**
	 * true hides the list and shows the empty-state view; false does the reverse.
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
			// Positions for which the adapter returns null are ignored; any other item must be a
			// News, since its link is read after the cast.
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
