/*
 * Lets the user rate an order and write a comment, then sends both to the server through
 * NetApi.specialOrderComment. The rating bar's listener keeps ratingNum in step, and the button
 * sends phone, password, order id, star count and text. On success the activity returns
 * SPECIAL_ORDERLIST_REFRESH to its caller and closes.
 */
package com.pelbevo.special.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.special.manager.SpecialConstant;
import com.pelbevo.special.model.OrderInfo;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * 评价活动
 */
public class CommentActivity extends BaseActivity {
	private TextView mOrderNum;
	private RatingBar mRatingBar;
	private EditText mEditText;
	private Button mButton;
	private String mPhone;
	private String mPwd;
	/**
	 * Star count sent as "star"; it stays 4 until the user moves the rating bar, since only the
	 * listener changes it.
	 */
	private int ratingNum = 4;
	private OrderInfo mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_comment, true);
		setTitle("评价");
		// initView must run first, because initData writes into mOrderNum, which is null until
		// findViewById has run.
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The order, phone and password come from the intent extras "order", "phone" and
			// "pwd"; the order is read as a Serializable and its id is shown at the top.
			mOrder = (OrderInfo) intent.getExtras().getSerializable("order");
			mPhone = intent.getStringExtra("phone");
			mPwd = intent.getStringExtra("pwd");
			mOrderNum.setText(mOrder.getId());
		}
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		mOrderNum = (TextView) findViewById(R.id.order_num);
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

	/**
	 * 提交评价内容
	 */
	private void submitEvaluate() {
		// Only non-empty text is sent; otherwise a toast asks for content and no request is made.
		if ((ValidateUtils.isNotEmpty(mEditText.getText().toString()))) {
			String[][] params = { { "phone", mPhone }, { "password", mPwd },
					{ "requireId", mOrder.getId() },
					{ "star", ratingNum + "" },
					{ "des", mEditText.getText().toString() } };
			NetApi.specialOrderComment(this, params,
					new NetResponseListener(this, false) {

						@Override
						protected void onSuccess(NetResponseResult response) {
							Toast.makeText(CommentActivity.this.getApplicationContext(), "提交成功",
									Toast.LENGTH_SHORT).show();
							// This result code makes the order list reload, see
							// OrderListActivity.onActivityResult.
							CommentActivity.this.setResult(SpecialConstant.SPECIAL_ORDERLIST_REFRESH);
							CommentActivity.this.finish();
						}

						@Override
						protected void onFailure(Throwable error,
								String content) {
							// The server message is shown only when non-empty; the activity stays
							// open so the user can submit again.
							if (ValidateUtils.isNotEmpty(content)) {
								Toast.makeText(CommentActivity.this.getApplicationContext(), content,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), "评论内容不能为空",
					Toast.LENGTH_SHORT).show();
		}
	}

	private class RatingBarChangeListenerImpl implements
			RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The cast truncates the float rating, so a half-star value such as 3.5 is sent as 3.
			ratingNum = (int) rating;
		}
	}
}
