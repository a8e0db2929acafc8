/*
 * Screen where a logged-in user rates a line and writes a comment. The rating bar updates
 * ratingNum as it moves. The button sends phone, password, line id, score and text through
 * NetApi.submitCruiseComment. Success shows a toast and closes the screen; failure shows the
 * server message, if any. The user is read from preferences once in onCreate, so a login must
 * exist before this screen opens.
 */
package com.pelbevo.travel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

public class TravelCommentActivity extends BaseActivity {

	private Button mButton;
	private EditText mEditText;
	private RatingBar mRatingBar;
	/**
	 * Starts at 4, so a submission without touching the bar sends score 4. This does not set the
	 * bar itself; its shown value comes from the layout.
	 */
	private int ratingNum = 4 ;
	private User user;
	private String lineId ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_comment, true);
		setTitle("我要评价");
		user = preference.getUser();
		initView();
		// Reading lineId after initView works because it is used only on submit, not while
		// building the views.
		lineId = this.getIntent().getStringExtra("lineId");
	}
	
	private void initView() {
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
		mRatingBar.setOnRatingBarChangeListener(new RatingBarChangeListenerImpl());
		mEditText = (EditText) findViewById(R.id.editText1);
		mButton = (Button) findViewById(R.id.button);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitEvaluate();
			}
		});

	}
	
	private class RatingBarChangeListenerImpl implements RatingBar.OnRatingBarChangeListener{
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// Truncates the float rating; for example, 3.5 stars becomes 3.
			ratingNum = (int)rating;
		}
	}
	
	private void submitEvaluate(){
		if(ValidateUtils.isNotEmpty(mEditText.getText().toString())){
			// Parameters are name/value pairs, with the score sent as its decimal string, for
			// example "4". The user is used here without a null check.
			String[][] data ={{"phone", user.getPhone()},{"password", user.getPassword()},
						{"lineId", lineId},{"score", ""+ratingNum},{"content", mEditText.getText().toString()}};
			NetApi.submitCruiseComment(TravelCommentActivity.this, data, new NetResponseListener(this, false) {
				

				@Override
				protected void onSuccess(NetResponseResult response) {
					Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				protected void onFailure(Throwable error, String content) {
					// An empty failure message shows nothing and the screen stays open for another
					// try.
					if (ValidateUtils.isNotEmpty(content)) {
						Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		} else {
			Toast.makeText(getApplicationContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

}
