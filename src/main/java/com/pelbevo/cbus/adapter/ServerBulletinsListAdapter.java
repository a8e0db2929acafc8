/*
 * Fills service-notice rows from a list of NoticeData, each showing a title, creation date and
 * content. A row is inflated only when no recycled view is passed, its three TextViews are cached
 * in a ViewHolder set as the row's tag, and each getView call writes the current notice's fields
 * into them.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbevo.cbus.entity.NoticeData;
import com.calmefen.hdbus.R;

import java.util.List;

/**
 *服务公告adapter
 *
 */
public class ServerBulletinsListAdapter extends BaseAdapter {
	/**
	 * Kept by reference as passed in; getCount and getView read it live, so it must not be null.
	 */
	private List<NoticeData> data;
	private Context mContext;
	
	public ServerBulletinsListAdapter(Context mContext, List<NoticeData> data) {
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_serverbull_item, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.notice_title);
			holder.createTime = (TextView)convertView.findViewById(R.id.notice_date);
			holder.content = (TextView)convertView.findViewById(R.id.notice_content);
			convertView.setTag(holder); 
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String title = data.get(position).getName();
		String createTime = data.get(position).getCreateDate();
		String content = data.get(position).getContent();
		
		// A null field skips setText, so a recycled row keeps the text of the notice it last
		// showed rather than being cleared.
		if(title != null){
			holder.title.setText(title);
		}
		
		if(createTime != null){
			holder.createTime.setText(createTime);
		}
		
		if(content != null){
			holder.content.setText(content);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView title,createTime,content;
	}
}
