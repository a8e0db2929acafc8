/*
 * Drives the pull-to-refresh list of followed bus stops. Each refresh or load-more reads one page
 * of up to 20 saved entries from the local database and appends it to the list the adapter shows.
 * It then sends that page's line and stop ids to a server query, and the reply fills in stop
 * number and order on those same objects. On refresh the total is recounted, and the two most
 * queried entries of the first page are moved to the top. Progress goes to the caller's handler as
 * what codes 0, 1, 2 and 3. updateData must set the phone before the first refresh, since both
 * database queries filter by it.
 */
package com.pelbevo.wbus.listener;

import android.content.Context;
import android.os.Handler;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.widget.XScollListView;
import com.pelbevo.wbus.adapter.BusCollectedAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.BusLineCollectedDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.model.BusLineCollected;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注 下拉监听器
 */
public class CollectedXListViewLinstener implements XScollListView.IXListViewListener {

	private final int PAGECONT = 20;// 每页条数;
	/**
	 * Zero-based page number; onLoadMore derives pageIndex from it as a row offset.
	 */
	private int PAGENUM = 0;
	private int pageTotal;
	private int pageIndex = 0;
	/**
	 * Starts false, so pull-to-load stays off until isHasNextPage finds more rows.
	 */
	private boolean nextFlag; // 是否有下一页
	private Context context;
	private BusCollectedAdapter adapter; // 数据适配器
	private XScollListView listView; // 数据视图
	/**
	 * Handed to the adapter by reference in the constructor, so it is changed in place and never
	 * replaced.
	 */
	private List<BusLineCollected> dataList = new ArrayList<BusLineCollected>();	
	/**
	 * Holds only the latest page; its items are the same objects appended to dataList, so the
	 * network callback's updates show in both.
	 */
	private List<BusLineCollected> tempCollectList = new ArrayList<BusLineCollected>();//临时站点列表
	private String mPhone;
	private DatabaseHelper databaseHelper;   
	/** 定义常量 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	public Handler handler;
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param listView
	 * @param adapter
	 * @param handler
	 * @param databaseHelper
	 */
	public CollectedXListViewLinstener(Context context, XScollListView listView, 
			BusCollectedAdapter adapter, Handler handler, DatabaseHelper databaseHelper) {
		this.context = context;
		this.handler = handler;
		this.databaseHelper = databaseHelper;
		this.adapter = adapter;
		this.adapter.setDataList(dataList);
		this.listView = listView;
		this.listView.setPullLoadEnable(nextFlag);
	}
	
	/**
	 * The total set here is overwritten by the database count on every refresh.
	 */
	public void updateData(String phone,int total){
		this.mPhone = phone;
		this.pageTotal = total;
	}
	/**
	 * 查询加载数据
	 * @param what
	 */
	public void questData(final int what) {
		if (what == WHAT_DID_REFRESH){
			pageIndex = 0;
			PAGENUM = 0;
			pageTotal = BusLineCollectedDB.queryCollectedCount(databaseHelper, mPhone, CustomApplication.cityCode);
			isHasNextPage();
		}
		// With no saved entries, what 0 is sent and the method stops before touching dataList, so
		// the previous contents remain.
		if(pageTotal <= 0){
			handler.sendEmptyMessage(0);
			return;
		}
		handler.sendEmptyMessage(1);
		// pageIndex is a row offset (0, 20, 40...) and PAGECONT the page size.
		tempCollectList = BusDbHelper.queryaCollectedPage(databaseHelper, CustomApplication.cityCode, mPhone, PAGECONT, pageIndex);
		// dataUpdate runs before addAll so that the reordered page is what gets shown; clearing
		// only on refresh lets load-more append.
		if(what == WHAT_DID_REFRESH){
			dataUpdate();
			dataList.clear();
		}else{
			// Load-more stops the spinners now, before the network reply; refresh waits for the
			// callback.
			notifyComplete();
		}
		dataList.addAll(tempCollectList);
		adapter.notifyDataSetChanged();
		JSONArray array = null;
		try {
			array = new JSONArray();
			JSONObject obj = null;
			for (int i = 0; i < tempCollectList.size(); i++) {
				obj = new JSONObject();
				obj.put("lineId",tempCollectList.get(i).getLineId());
				obj.put("stopId", tempCollectList.get(i).getStopId());
				array.put(obj);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		LogBus.e("guiwen", "queryCollectBusLive_array = "+array.toString());
		// The reply is matched back by lineId and stopId, so entries without a match keep the stop
		// number and order they had from the database.
		NetApi.queryCollectBusLive(context, new String[][]{{"favorites",array.toString()}}, new NetResponseListener(context, true){
			@Override
			protected void onSuccess(NetResponseResult response) {
				// WHAT_DID_MORE doubles as the handler's what code 2 for a successful reply.
				handler.sendEmptyMessage(WHAT_DID_MORE);
				try {
					List<BusLineCollected> collectedList = ParseJSON.parserCollected(response.getDataJSONArray());
					for (int i = 0; i < tempCollectList.size(); i++) {
						BusLineCollected tempCollect = tempCollectList.get(i);
						for(BusLineCollected busLineCollected:collectedList){
							if(tempCollect.getLineId().equals(busLineCollected.getLineId()) && tempCollect.getStopId().equals(busLineCollected.getStopId())){
								// Writing through tempCollectList also updates dataList, because
								// both hold the same objects; the adapter is notified afterwards.
								tempCollectList.get(i).setStopNum(busLineCollected.getStopNum());
								tempCollectList.get(i).setOrder(busLineCollected.getOrder());
							}
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				notifyComplete();
			}
			@Override
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				handler.sendEmptyMessage(3);
				adapter.notifyDataSetChanged();
				notifyComplete();
			}
		});
	}
	/** 将查询次数最多的两条关注移到列表最前 */
	private void dataUpdate() {
		// Fewer than two entries leaves nothing to reorder.
		if(tempCollectList == null || tempCollectList.size() < 2){return;}
		BusLineCollected maxData = null;
		for (BusLineCollected collect : tempCollectList) {
			// The strict comparison keeps the earliest entry on a tie; with query times 3,7,7,1
			// the first 7 is picked.
			if(maxData == null || maxData.getQueryTimes() < collect.getQueryTimes()){
				maxData = collect;
			}
		}
		tempCollectList.remove(maxData);
		tempCollectList.add(0, maxData);
		BusLineCollected secondData = null;
		for (BusLineCollected collect : tempCollectList) {
			// Skips the entry already placed at index 0; with query times 3,7,7,1 the final order
			// is 7,7,3,1.
			if(collect != maxData)
			if(secondData == null || secondData.getQueryTimes() < collect.getQueryTimes()){
				secondData = collect;
			}
		}
		tempCollectList.remove(secondData);
		tempCollectList.add(1, secondData);
	}
	/**
	 * 加载数据完成
	 */
	public void notifyComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(nextFlag);  
	}

	public void refresh() {
		onRefresh();
	}

	/** 下拉刷新默认方法 */
	@Override
	public void onRefresh() {
		questData(WHAT_DID_REFRESH);
	}

	/** 下拉加载默认方法 */
	@Override
	public void onLoadMore() {
		// For example, the second page has PAGENUM 1, which gives offset 20; the literal 20
		// matches PAGECONT.
		PAGENUM++;
		pageIndex = PAGENUM*20;
		isHasNextPage();
		questData(WHAT_DID_MORE);
	}
	
	private void isHasNextPage() {
		// More pages exist only if rows remain past this page: a total of 45 at offset 20 leaves
		// 5, so true; at offset 40 the result is negative, so false.
		if((pageTotal - (pageIndex+PAGECONT))>0)  {
			nextFlag = true;
		}else {
			nextFlag = false;
		}
	}
}
