/*
 * Shows a pull-to-refresh list of articles loaded from the URL kept in the fragment arguments.
 * onCreateView wires the list, the adapter and an anonymous NewsXListViewListener, then starts the
 * first load. getData copies topInfoArr entries into three parallel banner lists. parserData turns
 * the article array into News rows and puts a banner placeholder first on the first page, and
 * failNotifi handles errors. Tapping an article, or the adapter's layout callback, opens
 * MyLifeWebViewActivity with an AccessCooperate that carries the link.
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
 * 服务品牌界面
 */
@SuppressLint("ValidFragment")
public class BrandServiceFragment extends BaseScheduleFragment {
	/**
	 * Holds the hosting activity, set in onCreateView, and is used for the adapter, the intents
	 * and the toasts.
	 */
	private Context mAppContext;
	private XNewsListView listView;
	private TextView loadingText;
	private LinearLayout noData;
	private User user;
	private NewsListAdapter mAdapter;
	
	/**
	 * These are parallel banner lists: the same index in titleList, imgList and linkList describes
	 * one banner entry.
	 */
	private List<String> titleList = new ArrayList<String>();
	private List<String> imgList = new ArrayList<String>();
	private List<String> linkList = new ArrayList<String>();
	/**
	 * Endpoint passed to the list listener, read from the arguments in onCreateView, so a fragment
	 * that the system recreates with the no-argument constructor has it too.
	 */
	private String URL;
	private NewsXListViewListener<News> xListViewListener;
	/**
	 * Android needs a public no-argument constructor to re-create the fragment.
	 */
	public BrandServiceFragment() {}
	public BrandServiceFragment(String titleName,String url) {
		super(titleName);
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getViews(inflater, R.layout.activity_newslist_layout, container, false, true);
		titleVisible(false);
		mAppContext = getActivity();
		listView = (XNewsListView) view.findViewById(R.id.xListView);
		noData = (LinearLayout) view.findViewById(R.id.not_data);
		loadingText = (TextView) view.findViewById(R.id.loading_text);
		// The loading text stays visible until parserData or failNotifi hides it.
		loadingText.setVisibility(View.VISIBLE);
		
		listView.setOnItemClickListener(new ListItemOnClick());
		mAdapter = new NewsListAdapter(mAppContext, new NewsListAdapter.LayoutClickListener() {
					@Override
					public void onLayoutOnListener(String url) {
						// The adapter calls this with a URL. The page name is fixed and the param
						// is empty.
						AccessCooperate ac = new AccessCooperate();
						ac.setName("内容详情");
						ac.setLink(url);
						ac.setParam("");
						
						Intent intent = new Intent(mAppContext, MyLifeWebViewActivity.class);
						intent.putExtra("access", ac);
						startActivity(intent);
					}
				},listView);
		listView.setAdapter(mAdapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		
		// The endpoint comes from the constructor's arguments. The last argument is passed as an empty string.
		URL = getArguments().getString("url");
		xListViewListener = new NewsXListViewListener<News>(mAppContext,listView,mAdapter,URL,""){
			@Override
			protected void getData(NetResponseResult result, boolean isClear)
					throws JSONException {
				JSONObject jsonObject = result.getDataJSONObject();
				
				JSONArray array = jsonObject.optJSONArray("topInfoArr");
				
				// Old banners are dropped only by a clearing load that brings new ones. A clearing
				// load with an empty topInfoArr keeps the previous banners, and a non-clearing
				// load appends to them.
				if(array.length() > 0 && isClear) {
					imgList.clear();
					titleList.clear();
					linkList.clear();
				}

				for(int i=0;i<array.length();i++) {
					jsonObject = array.getJSONObject(i);
					imgList.add(jsonObject.optString("image"));
					titleList.add(jsonObject.optString("title"));
					linkList.add(jsonObject.optString("url"));
				}
			}
			@Override
			protected List<News> parserData(JSONArray array)
					throws JSONException {
				// Any successful page hides the loading text, even an empty one.
				loadingText.setVisibility(View.GONE);
				List<News> newsList = new ArrayList<News>();
				JSONObject jsonObject = null;
				// When banner data exists, the first page puts a type "1" placeholder first, and
				// the adapter draws the banner row from the three lists.
				if (pageIndex == PAGESTART && imgList != null && imgList.size() > 0) {
					News news = new News();
					news.setType("1");
					newsList.add(news);
					mAdapter.setDataList(titleList, imgList, linkList);
				}

				for (int i = 0; i < array.length(); i++) {
					jsonObject = array.getJSONObject(i);
					News news = new News();
					
					// Type "0" marks an ordinary article row. Fields missing from the JSON become
					// empty strings through optString.
					news.setType("0");
					news.setNewsId(jsonObject.optString("id"));
					news.setLinkUrl(jsonObject.optString("url"));
					news.setNewsCount(jsonObject.optString("visitNum"));
					news.setNewsTime(jsonObject.optString("makeTime"));
					news.setPicUrl(jsonObject.optString("image"));
					news.setTitle(jsonObject.optString("title"));
					newsList.add(news);
				}
				// newsList is never null here. The empty view shows only when the first page has
				// neither a banner nor an article.
				displayNoDate(pageIndex == PAGESTART && (newsList == null || newsList.size() <= 0));
				return newsList;
			}
			@Override
			protected void failNotifi(Throwable error,
					String errorMessage) {
				loadingText.setVisibility(View.GONE);
				// On failure the empty view replaces the list only when the adapter holds no rows,
				// so a failed refresh leaves loaded items visible. The error message appears in a
				// toast.
				displayNoDate(mAdapter.getCount() <= 0);
				Toast.makeText(mAppContext, errorMessage, Toast.LENGTH_SHORT).show();
			}
		};
		
		listView.setXListViewListener(xListViewListener);
		// Passing null parameters starts the first load as soon as the view is built.
		xListViewListener.refresh((String[][]) null);
		return view;
	}
	
	/**
	 * Swaps the list and the empty view: true shows only the empty view, and false shows only the
	 * list.
	 */
	private void displayNoDate( boolean yes) {
		if (yes) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 点击item跳转页面
	 * 
	 */
	class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view,
				int position, long arg3) {
			// A position for which the adapter returns no item opens nothing.
			if (mAdapter.getClickedItem(position) != null) {
				AccessCooperate ac = new AccessCooperate();
				ac.setName("内容详情");
				// The clicked item is cast to News, and its link becomes the page to open.
				ac.setLink(((News) mAdapter.getClickedItem(position)).getLinkUrl());
				ac.setParam("");
				
				Intent intent = new Intent(mAppContext, MyLifeWebViewActivity.class);
				intent.putExtra("access", ac);
				startActivity(intent);
			}
		}
	}
}
