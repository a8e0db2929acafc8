/*
 * Loads an order's refund details from the server by orderId and fills in the line name, the order
 * date and a passenger spinner. It also lets the user pick refund dates on a seven-column calendar
 * grid, then asks for a refund quote and finally submits the refund. Control runs from onCreate to
 * initData (the refundPay request), then to each spinner selection, which reloads the calendar for
 * that passenger. The apply button builds mParams, refundPrice shows the quoted amount in a
 * HintDialog, and the dialog's OK button calls refundSubmit with that same mParams. Calendar taps
 * arrive through the CommonHandler as message 1 and toggle dates in calV.userSelectGoList, which
 * is later joined into the dateList parameter; line state "1" requires a date selection and shows
 * the calendar.
 */
package com.pelbevo.cbus.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelbevo.cbus.adapter.SpinnerAdapter;
import com.pelbevo.cbus.calendar.CalendarTools;
import com.pelbevo.cbus.calendar.CalendarView;
import com.pelbevo.cbus.calendar.NewGridView;
import com.pelbevo.cbus.entity.CityAreaEntity;
import com.pelbevo.cbus.entity.OrderArrayListEntity;
import com.pelbevo.cbus.entity.OrderDetailEntity;
import com.pelbevo.cbus.entity.OrderEntity;
import com.pelbevo.cbus.entity.OrderSubEntity;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.HintDialog;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 
 * @className ApplyRefundActivity
 * @desciption 申请退款 
 */
public class ApplyRefundActivity extends BaseActivity implements CommonHandler.MessageHandler {

	private static final String TAG = "ApplyRefundActivity";

	/**
	 * Set, together with lineEntity and userList, only inside the refundPay success callback;
	 * until that response arrives they stay null, which is why the apply button checks them first.
	 */
	private OrderArrayListEntity orderEntity;
	/**
	 * Spinner entries, built one per userList element with the order user id as pcode, so spinner
	 * position i always matches userList.get(i).
	 */
	private List<CityAreaEntity> refundUserList;
	/**
	 * Created in refundPrice's success callback; the dialog listener dismisses it, so it exists
	 * whenever OK or Cancel is handled.
	 */
	private Dialog priceDialog;

	private TextView refundMoneyText;
	private EditText refundReasonET;
	private Spinner refundUserSpinner;
	private ImageButton refundUserImgBtn;
	private TextView orderDateText;
	private String orderId;
	
	private Intent intent;
	private int screenWidth;
	private OrderSubEntity lineEntity;
	private List<OrderDetailEntity> userList;
	
	private LinearLayout applyRefundLinear;//申请退款的LinearLayout
	private RelativeLayout startDateLayout;//起始日期的RelativeLayout
	private TextView lineNameText;//线名的TextView
	private TextView startDateText;//出发日期的TextView
	private Button applyRefundBtn;//申请退款的按钮
	private SettingPreference settingsPreference;
	private User user;
	/**
	 * Parameters of the last quote request; refundSubmit resends this exact array, so the
	 * submitted passenger, reason and dates are the ones that were quoted.
	 */
	private String[][] mParams;
	/**
	 * Pcode of the passenger last reported by the spinner; null until a selection event arrives.
	 */
	private String selectedUserNum;//选中的乘车人ID
	
	//日历部分
	private ViewFlipper flipper = null;
	private CalendarView calV = null;
	private ScrollView sv01 = null;
	private NewGridView gridView = null;
	private TextView topText = null;
	
	private String accessMode = "";
	private String calendarState = "";
	
	/**
	 * Routes messages back to handleMessage; it is also handed to the CalendarView so the calendar
	 * can post date taps.
	 */
	private Handler mhandler = new CommonHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refund_layout, true);
		setTitle(true, "申请退款");
		settingsPreference = new SettingPreference(databaseHelper);
		user = settingsPreference.getUser();
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; 

		// Pans the window instead of resizing it when the keyboard opens for the reason field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// Empties the flipper so the grid added below becomes its only child, at index 0.
		flipper.removeAllViews();
		
		// Must run before the CalendarView is built, because it sets the accessMode and
		// calendarState passed to it.
		getActivityIntent();
		
		// The start, end and go dates are empty here; SpinnerOnSelectedListener fills them in per
		// passenger once the order has loaded.
		calV = new CalendarView(ApplyRefundActivity.this, getResources(), mhandler,
				accessMode, calendarState, "", "", "");

		sv01 = (ScrollView) findViewById(R.id.sv01);
		// Relies on screenWidth, read above, to size the grid columns.
		addGridView();
		gridView.setAdapter(calV);
		flipper.addView(gridView, 0);
		topText = (TextView) findViewById(R.id.toptext);
		
		initView();
		initData();
		addTextToTopTextView(topText);
	}

	@Override
	protected void onResume() {
		sv01.smoothScrollTo(0, 0);
		super.onResume();
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 1 carries a date string in obj; tapping the same date twice adds it and then
		// removes it, leaving the selection unchanged.
		switch (msg.what) {
		case 1:
			String dateStr = (String) msg.obj;
			if (calV.userSelectGoList.contains(dateStr)) {
				calV.userSelectGoList.remove(dateStr);
			} else {
				calV.userSelectGoList.add(dateStr);
			}
			calV.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	public void initView() {
		lineNameText = (TextView) findViewById(R.id.apply_refund_linename);
		orderDateText = (TextView) findViewById(R.id.apply_refund_time);
		refundMoneyText = (TextView) findViewById(R.id.apply_refund_money);
		refundReasonET = (EditText) findViewById(R.id.refund_reason_text);
		refundUserSpinner = (Spinner) findViewById(R.id.apply_refund_user_spinner);
		// Copies the spinner's pressed state onto the arrow button; returning false lets the
		// spinner still handle the touch itself.
		refundUserSpinner.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (refundUserSpinner.isPressed()) {
					refundUserImgBtn.setPressed(true);
				}
				return false;
			}
		});
		refundUserImgBtn = (ImageButton) findViewById(R.id.apply_refund_user_imgbtn);
		applyRefundBtn = (Button) findViewById(R.id.apply_refund_btn01);
		applyRefundBtn.setOnClickListener(new ButtonOnClick());
		applyRefundLinear = (LinearLayout) findViewById(R.id.apply_refund_linear);
		startDateLayout = (RelativeLayout) findViewById(R.id.start_date_relative);
		startDateText = (TextView) findViewById(R.id.start_date);
	}
	
	private class ButtonOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 申请退款
			case R.id.apply_refund_btn01:
				// 订单数据尚未加载
				if (lineEntity == null || orderEntity == null) {
					break;
				}
				// Only line state "1" requires at least one calendar date; any other state skips
				// this check.
				if (lineEntity.getState().equals("0")) {
					
				} else if (lineEntity.getState().equals("1")) {
					if (calV.userSelectGoList.size() <= 0) {
						Toast.makeText(getApplicationContext(), "请选择退款日期", Toast.LENGTH_LONG).show();
						return;
					} 
				}
				
				String refundReason = refundReasonET.getText().toString().trim();
				// The reason must be non-blank after trimming, and only then is a quote requested.
				if (ValidateUtils.isNotEmpty(refundReason)) {
					String dateListStr = Tools.List2String(calV.userSelectGoList);
					// Kept in the field so the confirm step can submit the same values without
					// rebuilding them.
					mParams = new String[][] { { "phone", user.getPhone() },
							{ "password", user.getPassword() },
							{ "orderId", orderEntity.getOrderId() },
							{ "stationLineId", lineEntity.getStationLineId() },
							{ "orderUserId", selectedUserNum },
							{ "reason", refundReason },
							{ "dateList", dateListStr } };
					refundPrice(mParams);
				} else {
					Toast.makeText(getApplicationContext(), "退款原因不能为空", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.apply_refund_user_imgbtn:
				// Opens the dropdown from the arrow button; this listener is attached only in the
				// refundPay success callback, after orderEntity is set.
				if (orderEntity != null) {
					if (refundUserSpinner != null) {
						refundUserSpinner.setPressed(true);
						refundUserSpinner.performClick();  
					}
				}
				break;
			default:
				break;
			}
		}

	}
	
	private void getActivityIntent() {
		intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("orderId");
		}
		// Fixed values that ignore the intent, unlike CalendarDetailActivity, which reads these
		// from extras.
		accessMode = "1";
		calendarState = "2";
	}
	
	/**
	 * 日志输出用的参数字符串，密码以***代替
	 */
	private static String paramsForLog(String[][] params) {
		// A null array is passed straight to Tools.arrayToString without masking.
		if (params == null) {
			return Tools.arrayToString(params);
		}
		// Each row is cloned so the masking changes only the logged copy; for example
		// {"password","abc"} logs as {"password","***"} while params still sends "abc".
		String[][] masked = new String[params.length][];
		for (int i = 0; i < params.length; i++) {
			masked[i] = params[i] == null ? null : params[i].clone();
			if (masked[i] != null && masked[i].length > 1 && "password".equals(masked[i][0])) {
				masked[i][1] = "***";
			}
		}
		return Tools.arrayToString(masked);
	}
	
	/***
	 * 动态生成标题上面的标签
	 */
	public void addTextToTopTextView(TextView view) {
		String title = "";
		// With no start date yet, the title text stays empty.
		if (!calV.startDate.equals("")) {
			title = CalendarTools.getCalenderTitle(calV.startDate, calV.endDate).toString();		
		}
		view.setBackgroundColor(getResources().getColor(R.color.calendar_title_color));
		view.setText(title);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	/** 
	 * 动态生成日历
	 */
	private void addGridView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView = new NewGridView(this);
		gridView.setNumColumns(7);

		// Each of the 7 columns gets an equal share of the width; for example, 1080 pixels gives
		// 154 per column, because integer division drops the remainder.
		gridView.setColumnWidth(screenWidth / 7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setBackgroundColor(getResources().getColor(R.color.calender_bg_color));
		gridView.setLayoutParams(params);
	}
	
	/** 
	 * 初始化乘车人
	 */
	public void initData() {
		// Without a stored user nothing is requested, so the order fields, spinner and apply
		// button stay inactive.
		if (user != null) {
			String[][] params = { { "phone", user.getPhone() }, { "password", user.getPassword() }, { "orderId", orderId } };
			LogBus.i(TAG, "refundPay@params = " + paramsForLog(params));
			NetApi.refundPay(ApplyRefundActivity.this, params, new NetResponseListener(
					this, false) {
				@Override
				protected void onSuccess(NetResponseResult response) {
					try {
						JSONObject data = response.getDataJSONObject();
						OrderEntity entity = ParseJSON.refundPay(data);		
						// Walks from order to station line to passenger array; a missing part
						// throws and ends in the catch block's toast.
						orderEntity = entity.getOrderJson();
						lineEntity = orderEntity.getStationLineJson();
						userList = lineEntity.getUserArray();
						
						// lineName显示该乘车人所乘坐的线路
						lineNameText.setText(lineEntity.getStartName() + " --> " + lineEntity.getEndName());
						// 显示订单日期
						orderDateText.setText(orderEntity.getOrderDate());
						
						refundUserList = new ArrayList<CityAreaEntity>();
						for (int i = 0; i < userList.size(); i++) {
							CityAreaEntity users = new CityAreaEntity();
							users.setPcode(userList.get(i).getOrderUserId());
							users.setName(userList.get(i).getName());
							refundUserList.add(users);
						}
						
						// 根据线路状态切换显示
						if (lineEntity.getState().equals("0")) {
							applyRefundLinear.setVisibility(View.GONE);
							startDateLayout.setVisibility(View.VISIBLE);
						} else if (lineEntity.getState().equals("1")) {
							applyRefundLinear.setVisibility(View.VISIBLE);
							startDateLayout.setVisibility(View.GONE);
						}
						
						// Attached only here, so the arrow button does nothing before the order
						// has loaded.
						refundUserImgBtn.setOnClickListener(new ButtonOnClick());
						SpinnerAdapter myAdapter = new SpinnerAdapter(getContext(), refundUserList);
						// Setting an adapter with items normally triggers onItemSelected for
						// position 0, which fills the amount and dates for the first passenger.
						refundUserSpinner.setAdapter(myAdapter);
						refundUserSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener());
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				protected void onFailure(Throwable error, String content) {
					// Only a non-empty server message is toasted, and the base class's failure
					// handling still runs in every case.
					if (content != null && !content.equals("")) {
						Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
					}
					super.onFailure(error, content);
				}
			});
		}
	}
	
	/**
	 * spinner选中的监听事件
	 */
	class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// 显示退款金额
			refundMoneyText.setText(userList.get(position).getPrice() + "元");
			selectedUserNum = ((CityAreaEntity) parent.getItemAtPosition(position)).getPcode();
			// 根据线路状态切换显示
			if (lineEntity.getState().equals("0")) {
				startDateText.setText(userList.get(position).getStartDate());
			} else if (lineEntity.getState().equals("1")) {
				// Drops dates chosen for the previous passenger before loading this passenger's
				// range.
				calV.userSelectGoList.clear();
				calV.startDate = userList.get(position).getStartTime();
				calV.endDate = userList.get(position).getEndTime();
				calV.goDate = userList.get(position).getDateList();
				
				// The first two "-"-separated fields of the start date become the year and month;
				// a start date without them throws here.
				int year = Integer.parseInt(calV.startDate.split("-")[0]);
				int month = Integer.parseInt(calV.startDate.split("-")[1]);
				
				calV.currentYear = year;
				calV.currentMonth = month;
				// Rebuilds the calendar for that year and month, then redraws it and refreshes the
				// title from the new range.
				calV.initDate();
				calV.getCalendar(year, month);
				calV.notifyDataSetChanged();
				
				addTextToTopTextView(topText);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 退票价格查询
	 * @param params 请求参数
	 */
	private void refundPrice(String[][] params) {
		LogBus.i(TAG, "refundPrice@params = " + paramsForLog(params));
		NetApi.refundPrice(ApplyRefundActivity.this, params,
				new NetResponseListener(this, false) {
					@Override
					protected void onSuccess(NetResponseResult response) {
						try {
							JSONObject data = response.getDataJSONObject();
							// optString yields an empty string when price is absent, so the dialog
							// still opens with a blank amount.
							String price = data.optString("price");
							price = "您退款的金额为" + price + "元";
							priceDialog = new HintDialog(ApplyRefundActivity.this, R.style.MyDialog, listener, price);
							priceDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					protected void onFailure(Throwable error, String content) {
						if (content != null && !content.equals("")) {
							Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
						}
						super.onFailure(error, content);
					}
				});
	}

	public HintDialog.HintOnClickListener listener = new HintDialog.HintOnClickListener() {
		@Override
		public void OnClick(View v) {
			switch (v.getId()) {
				// 点击确定
				case R.id.dialog_button_ok:
					priceDialog.dismiss();
					// OK submits the stored mParams; Cancel only closes the dialog, so nothing is
					// submitted.
					refundSubmit();
					break;
					// 点击取消
				case R.id.dialog_button_cancel:
					priceDialog.dismiss();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 退款提交
	 */
	private void refundSubmit() {
		LogBus.i(TAG, "refundSubmit@params = " + paramsForLog(mParams));
		NetApi.refundSubmit(ApplyRefundActivity.this, mParams, new NetResponseListener(this, false) {
			@Override
			protected void onSuccess(NetResponseResult response) {
				try {
					// resultDes is read from the whole JSON response text, not from its data
					// object.
					String str = new JSONObject(response.getJsonStr()).optString("resultDes");
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
					// Opens the refund list only while this screen is not already finishing.
					if (ApplyRefundActivity.this != null && !ApplyRefundActivity.this.isFinishing()) {
						Intent intent = new Intent(ApplyRefundActivity.this, AllRefundActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected void onFailure(Throwable error, String content) {
				if (content != null && !content.equals("")) {
					Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
				}
				super.onFailure(error, content);
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies the slide and fade animation every time this screen closes.
		overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
	}

}
