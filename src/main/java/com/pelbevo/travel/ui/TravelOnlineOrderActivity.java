/*
 * A booking form for one cruise line. It takes lineId, lineName and shipsPrice from the intent and
 * shows the name and price. Picking a travel date asks the server for the remaining tickets (max
 * minus ordered) and stores the answer in ticketNum. Submit checks the phone, the ID number, that
 * the count is numeric and that no field is empty, then compares the count with ticketNum. It
 * sends the order with the stored user's phone and password. On success it keeps the returned
 * orderId, opens the order detail page and closes itself.
 */
package com.pelbevo.travel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.DatePickertNormalDailog;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 
 * @Description:在线预订页面
 * 
 */
public class TravelOnlineOrderActivity extends BaseActivity {

	private EditText passengerNameEdit, passengerPhoneEdit,
			passengerOrderNumEdit, passengerSfzEdit;
	private User user;
	private TextView infoNameText, shipPriceText, passengerOrderDataText;
	private Button submitBtn;
	private SimpleDateFormat formatDate;
	private ContextThemeWrapper contextTheme;
	private String orderId, lineId, shipsPrice, lineName;
	private Context mContext;
	/**
	 * ticketNum starts at 0 and only the date query changes it. Until a date has been picked and
	 * answered, submit reports sold out.
	 */
	private int ticketNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cruise_online_order, true, true);
		setTitle("在线预订");
		// Read once here; submit uses this user's phone and password, so the page expects a
		// logged-in user stored beforehand.
		user = preference.getUser();

		contextTheme = new ContextThemeWrapper(this, R.style.pickerdialog);
		formatDate = new SimpleDateFormat("yyyy-MM-dd");

		initView();
		initData();
	}

	private void initView() {
		mContext = this;
		infoNameText = (TextView) findViewById(R.id.info_name);
		shipPriceText = (TextView) findViewById(R.id.ship_price);
		passengerOrderDataText = (TextView) findViewById(R.id.passenger_order_data);
		passengerOrderDataText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog mTimeSeletDialog = new DatePickertNormalDailog(
						contextTheme, new DatePickertNormalDailog.OnDateTimeListener() {
							public void onDateSet(String dateStr) {
								// The chosen date is shown first and then used to query the ticket
								// count. Each new pick sends a new query, and the last answered
								// one sets ticketNum.
								passengerOrderDataText.setText(dateStr);
								validateInfo(dateStr);
							}
						}, 0, System.currentTimeMillis(),
						"date");
				mTimeSeletDialog.show();
			}
		});

		passengerNameEdit = (EditText) findViewById(R.id.passenger_name);
		passengerPhoneEdit = (EditText) findViewById(R.id.passenger_phone);
		passengerOrderNumEdit = (EditText) findViewById(R.id.passenger_order_num);
		passengerSfzEdit = (EditText) findViewById(R.id.passenger_sfz);

		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void validateInfo(String dateStr) {
		String[][] params = { { "date", dateStr }, { "lineId", lineId }, };
		NetApi.getTicketNum(this, params, new NetResponseListener(this, false) {
			@SuppressWarnings("static-access")
			protected void onSuccess(NetResponseResult response) {
				JSONObject obj = response.getDataJSONObject();
				int orderedNum = obj.optInt("orderedNum");
				int maxNum = obj.optInt("maxNum");
				// optInt gives 0 for missing keys; e.g. maxNum 50 and orderedNum 42 leave 8
				// tickets.
				ticketNum = maxNum - orderedNum;
				Toast.makeText(getApplicationContext(),
						"剩余" + ticketNum + "张票", Toast.LENGTH_LONG).show();

			}

			protected void onFailure(Throwable error, String content) {
				if (ValidateUtils.isNotEmpty(content)) {
					Toast.makeText(getApplicationContext(), content,
							Toast.LENGTH_SHORT).show();
				}
			};
		});
	}

	private void initData() {
		Intent intent = getIntent();
		lineId = getIntent().getStringExtra("lineId");
		lineName = intent.getStringExtra("lineName");
		shipsPrice = intent.getStringExtra("shipsPrice");
		infoNameText.setText(lineName);
		shipPriceText.setText(shipsPrice + "元");
	}

	private void submit() {
		String passengerName = passengerNameEdit.getText().toString();
		String passengerPhone = passengerPhoneEdit.getText().toString();
		String passengerOrderNum = passengerOrderNumEdit.getText().toString();
		String passengerOrderData = passengerOrderDataText.getText().toString();
		String passengerSfz = passengerSfzEdit.getText().toString();
		
		// The checks run in a fixed order: phone, ID number, numeric count, then emptiness. An
		// empty name is caught only after the other three pass.
		if (!ValidateUtils.isPhone(passengerPhone)) {
			Toast.makeText(getApplicationContext(), "手机号有误", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		// IDCardValidate returns an empty string for a valid number and an error message
		// otherwise, which is shown as the toast.
		String sfz = ValidateUtils.IDCardValidate(passengerSfz);
		if (!sfz.equals("")){
			Toast.makeText(getApplicationContext(), sfz, Toast.LENGTH_SHORT)
			.show();
			return;
		}
		if (!ValidateUtils.isNum(passengerOrderNum)) {
			Toast.makeText(getApplicationContext(), "票数存在非数字",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (ValidateUtils.isNotEmpty(passengerName)
				&& ValidateUtils.isNotEmpty(passengerPhone)
				&& ValidateUtils.isNotEmpty(passengerOrderNum)
				&& ValidateUtils.isNotEmpty(passengerOrderData)) {
			String[][] params = { { "phone", user.getPhone() },
					{ "password", user.getPassword() }, { "lineId", lineId },
					{ "num", "" + passengerOrderNum },
					{ "orderDate", passengerOrderData },
					{ "ticketerPhone", "" + passengerPhone },
					{ "ticketerName", "" + passengerName },
					{ "ticketerIdentity", "" + passengerSfz } };

			// A count of 0 blocks the order, whether the date is sold out or no count has been
			// fetched yet.
			if (ticketNum == 0) {
				Toast.makeText(getApplicationContext(), "票数已售完",
						Toast.LENGTH_SHORT).show();
			} else {
				int orderNum = Integer.parseInt(passengerOrderNum);
				// The order is refused when more tickets are asked for than remain; e.g. 10 asked
				// with 8 left shows the shortage toast.
				if (orderNum > ticketNum) {
					Toast.makeText(getApplicationContext(), "剩余票数不足购买",
							Toast.LENGTH_SHORT).show();
				} else {
					NetApi.submitCruiseOrder(this, params,
							new NetResponseListener(this, false) {
								protected void onSuccess(
										NetResponseResult response) {
									Toast.makeText(getApplicationContext(),
											"提交成功", Toast.LENGTH_SHORT).show();
									// The server's orderId is stored before toPay, which passes it
									// to the detail page.
									orderId = response.getDataJSONObject()
											.optString("orderId");
									toPay();
								}

								protected void onFailure(Throwable error,
										String content) {
									if (ValidateUtils.isNotEmpty(content)) {
										Toast.makeText(getApplicationContext(),
												content, Toast.LENGTH_SHORT)
												.show();
									}
								};
							});
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "提交不能有空", Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void toPay() {
		Intent intent = new Intent(this, TravelOrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		startActivity(intent);
		// Finishing removes the form from the back stack, so Back from the order detail does not
		// return to it.
		finish();
	}
}
