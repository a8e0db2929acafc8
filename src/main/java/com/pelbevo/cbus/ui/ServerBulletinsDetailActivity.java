/*
 * Shows one service notice passed in by the caller. initView binds the three text views and reads
 * the serialized NoticeData stored under "notice". It then hands the notice to initData.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelbevo.cbus.entity.NoticeData;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

public class ServerBulletinsDetailActivity extends BaseActivity {
	private TextView title;
	private TextView createTime;
	private TextView content;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serverbull_detail_layout, true);
		setTitle("公告详情");
		initView();
	}
	
	/**
	 * 初始化组件
	 */
	public void initView() {
		title = (TextView) findViewById(R.id.serverbull_detail_title);
		createTime = (TextView) findViewById(R.id.serverbull_detail_createTime);
		content = (TextView) findViewById(R.id.serverbull_detail_content);
		Intent intent = getIntent();
		// If there is no intent or no notice, the layout keeps its default text.
		if(intent!=null){
			NoticeData noticeData = (NoticeData) intent.getSerializableExtra("notice");
			if(noticeData!=null){
				initData(noticeData);
			}
		}
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(NoticeData noticeData) {
		String name = noticeData.name;
		String time = noticeData.createDate;
		String cont = noticeData.content;
		
		// Each field is checked for null on its own, so one missing value does not stop the others
		// from showing.
		if(name!=null){
			title.setText(name);
		}
		if(time!=null){
			createTime.setText(time);
		}
		if(cont!=null){
			// Five leading spaces indent the body text.
			content.setText("     "+cont);
		}
		
		
	}
	
}
