/*
 * Fills a notice list row with the notice's topic, publish date and summary text, reusing recycled
 * rows through a view holder.
 */
package com.pelbevo.wbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevo.wbus.model.Notice;
import com.calmefen.hdbus.R;

/**
 * 消息公告列表：每行显示标题、发布日期和简介
 */
public class NoticeAdapter extends XListAdapter<Notice> {

	private LayoutInflater mInflater;

	public NoticeAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row root's layout parameters from the XML are
			// not applied.
			convertView = mInflater.inflate(R.layout.adapter_notice_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.notice_title);
			holder.date = (TextView) convertView.findViewById(R.id.notice_date);
			holder.content = (TextView) convertView.findViewById(R.id.notice_content);
			// The holder rides on the view's tag, so recycled rows skip the three findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The notice for this position comes from the inherited data source, and its three fields
		// are written on every call, so a recycled row never keeps old text.
		Notice notice = getData(position);
		holder.title.setText(notice.getTopic());
		holder.date.setText(notice.getPublishDate());
		holder.content.setText(notice.getSimpleText());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView date;
		TextView content;
	}

}
