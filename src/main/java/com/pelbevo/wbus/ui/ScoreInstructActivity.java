/*
 * Static screen that shows the points rules layout, opened from the points center's title button.
 */
package com.pelbevo.wbus.ui;

import android.os.Bundle;

import com.calmefen.hdbus.R;

public class ScoreInstructActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score, true);
		setTitle("积分规则");
	}

}
