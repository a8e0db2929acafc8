/*
 * Abstract base for paged lists shown in an XNewsListView. Both refresh and load-more go through
 * questData, which appends PageSize and PageIndex to the stored params, posts them to url and
 * fills the shared dataList from the reply's "rows". Subclasses supply parserData; getData, a hook
 * that sees each successful reply before its rows are parsed; and failNotifi for errors. The
 * reply's nextFlag decides whether pull-to-load is re-enabled when notifyComplete stops the
 * spinners.
 */
package com.pelbevo.wbus.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.widget.XNewsListView;
import com.pelbevo.wbus.adapter.XListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取消息类， 获取系统消息，活动（Act），商圈消息，优惠信息
 * */
public abstract class NewsXListViewListener<T> implements XNewsListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "XListViewListener";

	/** 定义常量 */
	protected static final int WHAT_DID_REFRESH = 1;
	protected static final int WHAT_DID_MORE = 2;

	/**
	 * pageIndex counts pages from PAGESTART, one step per load-more, not rows.
	 */
	protected final int PAGESTART = 0, PAGECONT = 10;
	protected int pageIndex = 0;
	protected String[][] params; // 参数列表
	protected String url; // 请求url
	protected String action; // 请求Action
	protected boolean nextFlag; // 是否有下一页
	protected Context context;
	protected XListAdapter<T> adapter; // 数据适配器
	protected XNewsListView listView; // 数据视图
	/**
	 * Handed to the adapter in the constructor, so it is only cleared and appended in place.
	 */
	protected List<T> dataList = new ArrayList<T>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param listView
	 * @param adapter
	 * @param url
	 * @param action
	 */
	protected NewsXListViewListener(Context context, XNewsListView listView,
			XListAdapter<T> adapter, String url, String action) {
		this.context = context;
		this.url = url;
		this.action = action;
		this.listView = listView;
		this.adapter = adapter;
		this.adapter.setDataList(dataList);
		this.listView.setPullLoadEnable(nextFlag);
	}

	public void setListView(XNewsListView listView) {
		this.listView = listView;
	}

	/**
	 * 设置参数刷新
	 * 
	 * @param params
	 */
	public void refresh(String[][] params) {
		// Kept so that later load-more calls reuse the same params.
		this.params = params;
		onRefresh();
	}

	/** 下拉刷新默认方法 */
	@Override
	public void onRefresh() {
		pageIndex = PAGESTART;
		// Disables pull-to-load while the refresh is in flight; notifyComplete restores it from
		// nextFlag.
		listView.setPullLoadEnable(false);
		questData(WHAT_DID_REFRESH);
	}

	/** 下拉加载默认方法 */
	@Override
	public void onLoadMore() {
		pageIndex++;
		questData(WHAT_DID_MORE);
	}

	/**
	 * 数据返回后loadFinish
	 */
	protected void notifyComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(nextFlag);
	}

	/**
	 * 查询加载数据
	 * 
	 * @param what
	 */
	public void questData(final int what) {
		// For example, page 2 adds {PageSize,10} and {PageIndex,2} after the caller's params.
		String[][] param = PubFun
				.concat(params,
						new String[][] {
								{ "PageSize", String.valueOf(PAGECONT) },
								{ "PageIndex", String.valueOf(pageIndex) } }); // 查询参数
		LogBus.e(TAG, "query_notice_msg_param="
				+ Tools.arrayToString(param));
		NetApi.query(context, url, param,
				new NetResponseListener(context, true) {
					@Override
					public void onSuccess(NetResponseResult response) {
						try {
							// Clearing inside the callback keeps the old rows visible until the
							// reply arrives.
							if (what == WHAT_DID_REFRESH) {
								dataList.clear();
							}
							// Called after the clear and before the rows are added, with a flag
							// saying whether this was a refresh.
							getData(response, what == WHAT_DID_REFRESH);
							JSONArray array = response.getDataJSONObject()
									.optJSONArray("rows");
							dataList.addAll(parserData(array));
							// Only the exact string "Y" enables more pages; a missing nextFlag
							// throws, which skips the adapter update.
							nextFlag = "Y".equals(response.getDataJSONObject()
									.getString("nextFlag"));
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Called after both success and parse errors, and after failNotifi on
						// failure, so the list spinners always stop.
						notifyComplete();
					}

					@Override
					protected void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						failNotifi(error, content);
						notifyComplete();
					}
				}, 10.0);
	}

	/**
	 * 数据获取后的处理
	 * 
	 * @param rsult
	 * @param isRefresh
	 * @throws JSONException
	 */
	protected abstract void getData(NetResponseResult rsult, boolean isRefresh)
			throws JSONException;

	/**
	 * 失败时通知
	 * 
	 * @param error
	 * @param content
	 */
	protected abstract void failNotifi(Throwable error, String content);

	/**
	 * 解析服务器为List
	 * 
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	protected abstract List<T> parserData(JSONArray array)
			throws JSONException;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		// Maps the clicked position to an item through the adapter and forwards it to the overload
		// below, which does nothing unless overridden.
		onItemClick(adapter.getClickedItem(i));
	}

	/**
	 * item点击
	 */
	public void onItemClick(T bean) {
	}
}
