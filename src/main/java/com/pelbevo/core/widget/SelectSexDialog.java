/*
 * Title-less Activity used as a picker: checking either of its two radio buttons returns RESULT_OK
 * and finishes at once. The chosen label is put in the "stringName" extra of the result Intent,
 * where the caller reads it.
 */
package com.pelbevo.core.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.calmefen.hdbus.R;

public class SelectSexDialog extends Activity {

	private RadioButton sexBtn1;
	private RadioButton sexBtn2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_select_sex_layout);
		initView();
	}
	
	public void initView(){
		sexBtn1 = (RadioButton) findViewById(R.id.sex_type1);
		sexBtn1.setOnCheckedChangeListener(new OnCheckSex());
		sexBtn2 = (RadioButton) findViewById(R.id.sex_type2);
		sexBtn2.setOnCheckedChangeListener(new OnCheckSex());
	}	
	
	/**
	 * One listener class serves both buttons and tells them apart by view id. Uncheck events are
	 * ignored, so only the button being checked ends the activity.
	 */
	private class OnCheckSex implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.sex_type1:
				if(isChecked){
					Intent intent = new Intent();
					intent.putExtra("stringName", "男");
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case R.id.sex_type2:
				if(isChecked){
					Intent intent = new Intent();
					intent.putExtra("stringName", "女");
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
}
