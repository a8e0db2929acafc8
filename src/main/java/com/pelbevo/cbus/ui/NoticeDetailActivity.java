/*
 * Shows one passenger notice in full: the PassengerDetailEntity passed under the "entity" extra
 * supplies the title and the body text. Callers must put that extra, since its fields are read
 * without a null check.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelbevo.cbus.entity.PassengerDetailEntity;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

public class NoticeDetailActivity extends BaseActivity {

	private TextView contentText;
	private PassengerDetailEntity entity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail_layout, true);
		Intent intent = getIntent();
		entity = (PassengerDetailEntity) intent.getSerializableExtra("entity");
		setTitle(entity.getName());
		contentText = (TextView) findViewById(R.id.content_notice_text);
		contentText.setText(entity.getContent());
	}

}
