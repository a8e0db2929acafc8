/*
 * Renders message board entries, each with a user name, date, message content and an optional
 * reply. XListAdapter provides data storage and getData(position); this class only inflates and
 * binds rows, recycling them through a ViewHolder kept in the tag. The reply block is shown only
 * when ValidateUtils.isNotEmpty accepts the reply content.
 */
package com.pelbevo.cbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevo.cbus.entity.MessageBoardEntity;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.wbus.adapter.XListAdapter;
import com.calmefen.hdbus.R;

public class MessageBoardAdapter extends XListAdapter<MessageBoardEntity> {

	protected LayoutInflater inflater;

	public MessageBoardAdapter(Context context) {
		super(context);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// The entry is fetched before the recycling check so both paths bind the same record.
		MessageBoardEntity notice = getData(position);
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_message_board_item, null);
			holder = new ViewHolder();
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.messageDate = (TextView) view.findViewById(R.id.message_date);
			holder.messageContent = (TextView) view.findViewById(R.id.message_content);
			holder.replyContent = (TextView) view.findViewById(R.id.reply_content);
			holder.replyLayout = (LinearLayout) view.findViewById(R.id.reply_layout);
			
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		holder.userName.setText(notice.getUserName());
		holder.messageDate.setText(notice.getMessageDate());
		holder.messageContent.setText(notice.getMessageContent());
		// Visibility is set in both branches because a recycled row may still be showing the
		// previous entry's reply.
		if (ValidateUtils.isNotEmpty(notice.getReplyContent())) {
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.replyContent.setText(notice.getReplyContent());
		} else {
			holder.replyLayout.setVisibility(View.GONE);
		}
				
		return view;
	}

	class ViewHolder {

		public TextView userName;// 用户名
		public TextView messageDate;// 留言时间
		public TextView messageContent;// 留言内容
		public TextView replyContent;// 回复内容
		/**
		 * Wraps the reply text, so hiding it removes the whole reply area, not just the text.
		 */
		public LinearLayout replyLayout;

	}
}
