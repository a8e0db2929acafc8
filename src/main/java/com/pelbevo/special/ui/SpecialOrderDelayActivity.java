/*
 * Lets the user request a delay for an existing special order. It shows the original dates and
 * times from the OrderInfo in the "order" extra, collects replacements through date and time
 * picker dialogs, and submits them. The number of original departure dates fixes how many new
 * dates must be given: one in the main field plus one per added DateTextLayout row. Each added row
 * reports its chosen date through the CommonHandler into mUseCarDateList by index, and the delete
 * listener keeps those indices aligned with the rows. A successful submission sets a refresh
 * result code and closes the screen.
 */
package com.pelbevo.special.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.DatePickertDailog;
import com.pelbevo.core.widget.DateTextLayout;
import com.pelbevo.special.manager.SpecialConstant;
import com.pelbevo.special.model.OrderInfo;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpecialOrderDelayActivity extends BaseActivity implements View.OnClickListener,CommonHandler.MessageHandler{

	private ContextThemeWrapper contextTheme;
	private Context mContext;
	private RelativeLayout newUseCarDateRelative;
	private LinearLayout newGobackDateLinear;
	private LinearLayout newStartTimeLinear;
	private LinearLayout newGobackTimeLinear;
	private LinearLayout newUseCarDateAddLinear;
	
	private TextView showOrderNumberTv;	//显示订单号
	private TextView showStartDateTv;	//显示发车日期
	private TextView showStartTimeTv;	//显示发车时间
	private TextView showGobackDateTv;	//显示返回日期
	private TextView showGobackTimeTv;	//显示返回时间
	private TextView newUseCarDateTv;	//选择新的用车日期
	private TextView newStartTimeTv;	//选择新的发车时间
	private TextView newGobackDateTv;	//选择新的返回日期
	private TextView newGobackTimeTv;	//选择新的返回时间
	
	private ImageView newUseCarDateAddIv;	//添加新用车日期
	private Button submitBtn;		//提交按钮
	private String startTime;
	private String gobackDate;
	private String gobackTime;

	private User user;				//所登录的账户 
	private String orderId;			//订单id
	private String useCarDate;
	private OrderInfo orderInfo; 
	/**
	 * Counted from the displayed start-date text split on commas, so the placeholder "无" also
	 * counts as one date.
	 */
	private int dateCount;	//原用车日期个数
	
	//用来存放添加的用车日期的布局，方便可以删除日期布局
	private List<DateTextLayout> mUseCarDateRelativeList = new ArrayList<DateTextLayout>();
	/**
	 * Parallel to mUseCarDateRelativeList: slot i holds the date picked in row i, or "0" until one
	 * is picked.
	 */
	private List<String> mUseCarDateList = new ArrayList<String>();
	private SimpleDateFormat formatDate;

	private String TAG = "SpecialOrderDelayActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_order_delay,true);
		Log.i("TAG", "进入订单延期界面");
		contextTheme = new ContextThemeWrapper(this, R.style.pickerdialog);
		mContext=this;
		formatDate=new SimpleDateFormat("yyyy-MM-dd");
		setTitle("订单延期申请");
		Intent intent = getIntent();
		orderInfo=(OrderInfo) intent.getExtras().getSerializable("order");
		user=preference.getUser();
		orderId = orderInfo.getId().toString();
		initView();
		initData();
	}

	private void initData() {
		showOrderNumberTv.setText(orderInfo.getId().toString().trim());
		// Each original field shows "无" when empty, and this displayed text is what dateCount is
		// later derived from.
		if(ValidateUtils.isEmpty(orderInfo.getUseCarDate().toString().trim())){
			showStartDateTv.setText("无");
		}else{
			showStartDateTv.setText(orderInfo.getUseCarDate().toString().trim());
		}
		
		if(ValidateUtils.isEmpty(orderInfo.getStartTime().toString().trim())){
			showStartTimeTv.setText("无");
		}else{
			showStartTimeTv.setText(orderInfo.getStartTime().toString().trim());
		}
		if(ValidateUtils.isEmpty(orderInfo.getGobackDate().toString().trim())){
			showGobackDateTv.setText("无");
		}else{
			showGobackDateTv.setText(orderInfo.getGobackDate().toString().trim());
		}
		if(ValidateUtils.isEmpty(orderInfo.getGobackTime().toString().trim())){
			showGobackTimeTv.setText("无");
		}else{
			showGobackTimeTv.setText(orderInfo.getGobackTime().toString().trim());
		}
		//将字符串用","分割成字符串数组，可以知道已选日期的个数以及哪些个已被选中的日期
		String[] startDate = showStartDateTv.getText().toString().split(",");
		
		// E.g. text "d1,d2,d3" gives 3, so the delay request must also carry exactly 3 dates.
		dateCount=startDate.length;
		// For a round trip, a new return date can only be chosen when the order has a single date;
		// multi-date orders only get a new return time.
		if(orderInfo.getIsGoback().equals("1")){	//判断是否有返程
			if (dateCount==1) {
				newGobackDateLinear.setVisibility(View.VISIBLE);
				newGobackTimeLinear.setVisibility(View.VISIBLE);
			}else {
				newGobackDateLinear.setVisibility(View.GONE);
				newGobackTimeLinear.setVisibility(View.VISIBLE);
			}
		}else{
			newGobackDateLinear.setVisibility(View.GONE);
			newGobackTimeLinear.setVisibility(View.GONE);
		}
	}

	

	


	private void initView() {

		newUseCarDateRelative = (RelativeLayout) findViewById(R.id.new_use_car_date_relative);
		newUseCarDateRelative.setOnClickListener(this);
		newUseCarDateAddLinear=(LinearLayout) findViewById(R.id.new_use_car_date_add_linear);
		newUseCarDateAddLinear.setOnClickListener(this);
		newStartTimeLinear = (LinearLayout) findViewById(R.id.new_start_time_linear);
		newStartTimeLinear.setOnClickListener(this);
		newGobackDateLinear = (LinearLayout) findViewById(R.id.new_goback_date_linear);
		newGobackDateLinear.setOnClickListener(this);
		newGobackTimeLinear = (LinearLayout) findViewById(R.id.new_goback_time_linear);
		newGobackTimeLinear.setOnClickListener(this);
		
		showOrderNumberTv=(TextView) findViewById(R.id.show_order_number_tv);
		showStartDateTv=(TextView) findViewById(R.id.show_start_date_tv);
		showStartTimeTv=(TextView) findViewById(R.id.show_start_time_tv);
		showGobackDateTv=(TextView) findViewById(R.id.show_goback_date_tv);
		showGobackTimeTv=(TextView) findViewById(R.id.show_goback_time_tv);
		newUseCarDateTv=(TextView) findViewById(R.id.new_use_car_date_tv);
		newStartTimeTv=(TextView) findViewById(R.id.new_start_time_tv);
		newGobackDateTv=(TextView) findViewById(R.id.new_goback_date_tv);
		newGobackTimeTv=(TextView) findViewById(R.id.new_goback_time_tv);
		
		newUseCarDateAddIv=(ImageView) findViewById(R.id.new_use_car_date_add_iv);
		newUseCarDateAddIv.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}

	

	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:	//提交
			submitOrder();
			break;
		case R.id.new_use_car_date_relative:	//新用车日期
			// The picked date string replaces the text of the main new-date field, which is the
			// first date submitted.
			AlertDialog mTimeSeletDialog = new DatePickertDailog(contextTheme
					, new DatePickertDailog.OnDateTimeListener() {
				@Override
				public void onDateSet(final String dateStr) {
					newUseCarDateTv.setText(dateStr);
				}
			}, 0, System.currentTimeMillis(),"date");
			mTimeSeletDialog.show();
			break;
		case R.id.new_use_car_date_add_iv: //新用车日期,添加按钮
			// The new row's index equals its slot in both lists, because it is appended to both
			// right after.
			final DateTextLayout dateText = new DateTextLayout(mContext, handler);
			dateText.setIndex(mUseCarDateRelativeList.size());
			dateText.setOnDeleteLister(onDeleteLister);
			newUseCarDateAddLinear.addView(dateText);
			mUseCarDateRelativeList.add(dateText);
			// Placeholder that submitOrder rejects until the row reports a real date.
			mUseCarDateList.add("0");
			break;
		case R.id.new_start_time_linear:
			
			AlertDialog newStartTimeDialog = new DatePickertDailog(contextTheme, new DatePickertDailog.OnDateTimeListener() {
				@Override
				public void onDateSet(final String dateStr) {
					newStartTimeTv.setText(dateStr);
				}
			}, 0, System.currentTimeMillis(),"time");
			newStartTimeDialog.show();
			
			break;
		case R.id.new_goback_date_linear:
			AlertDialog newGobackDateDialog = new DatePickertDailog(contextTheme
					, new DatePickertDailog.OnDateTimeListener() {
				@Override
				public void onDateSet(final String dateStr) {
					newGobackDateTv.setText(dateStr);
				}
			}, 0, System.currentTimeMillis(),"date");
			newGobackDateDialog.show();
			
			break;
		case R.id.new_goback_time_linear:
			
			AlertDialog newGobackTimeDialog = new DatePickertDailog(contextTheme
					, new DatePickertDailog.OnDateTimeListener() {
				@Override
				public void onDateSet(final String dateStr) {
					newGobackTimeTv.setText(dateStr);
				}
			}, 0, System.currentTimeMillis(),"time");
			newGobackTimeDialog.show();
			
			break;

		default:
			break;
		}
	}

	
	
	/**
	 * 请求提交网络接口
	 */
	private void submitOrder() {
		StringBuffer useCarDate = new StringBuffer();
		// The main field counts as one date and each added row as one more; e.g. an order with 3
		// dates needs exactly 2 added rows.
		if(dateCount == mUseCarDateList.size() + 1){	//判断每次提交时的日期数量与实际记录的数量是否一致
			List<String> useCarDateList = new ArrayList<String>();
			useCarDate.append(newUseCarDateTv.getText().toString());
			// The main date is checked separately because it comes from the text view, not from
			// mUseCarDateList.
			if (ValidateUtils.isEmpty(useCarDate.toString().trim())) {
				Toast.makeText(getApplicationContext(), "用车日期不能存在空日期", Toast.LENGTH_SHORT).show();
				return;
			}
			useCarDateList.add(useCarDate.toString());
			String date;
			for(int i = 0; i< mUseCarDateList.size(); i++){
				date = mUseCarDateList.get(i);
				// "0" means the row was added but no date has been picked yet.
				if (date.equals("0")) {
					Toast.makeText(getApplicationContext(), "用车日期不能存在空日期", Toast.LENGTH_SHORT).show();
					return;
				}
				// useCarDateList holds every date accepted so far, so a repeat of any earlier one
				// is rejected; accepted dates are joined with commas, e.g. "A,B".
				if(useCarDateList.contains(date)){
					Toast.makeText(getApplicationContext(), "用车日期不能重复", Toast.LENGTH_SHORT).show();
					return;
				}
				useCarDateList.add(date);
				useCarDate.append("," + date);
				
			}
			startTime=newStartTimeTv.getText().toString().trim();
			gobackDate=newGobackDateTv.getText().toString().trim();
			gobackTime=newGobackTimeTv.getText().toString().trim();
			if(useCarDate.length() > 0){
				String[][] params;
				if(orderInfo.getIsGoback().equals("1")){	//如果存在返程
					// Only here is useCarDate a single date, because dateCount is 1, so the return
					// date is compared with that one date.
					if (dateCount==1) {	//判断是否只有单个日期
						//判断输入时否为空
						if(ValidateUtils.isEmpty(gobackDate)){
							Toast.makeText(getApplicationContext(), "请填写完整信息",Toast.LENGTH_SHORT).show();
							return;
						}else if (PubFun.compareDate(gobackDate, useCarDate.toString())==-1) {	//返回日期不能小于去程日期
							Toast.makeText(getApplicationContext(), " 返回日期不能小于发车日期",Toast.LENGTH_SHORT).show();
							return;
						}
					}
					//判断输入时否为空
					if(ValidateUtils.isNotEmpty(startTime)&&ValidateUtils.isNotEmpty(gobackTime)){
						params=new String[][]{{"phone",user.getPhone()}
						,{"password",user.getPassword()}
						,{"requireId",orderId}
						,{"departDate",useCarDate.toString()}
						,{"departTime",startTime}
						,{"backDate",gobackDate}
						,{"backTime",gobackTime}
						};
					}else{
						Toast.makeText(getApplicationContext(), "请填写完整信息",Toast.LENGTH_SHORT).show();
						return;
					}
				}else{	//只有去程
					//判断输入时否为空
					if(ValidateUtils.isNotEmpty(startTime)){
						params=new String[][]{{"phone",user.getPhone()}
						,{"password",user.getPassword()}
						,{"requireId",orderId}
						,{"departDate",useCarDate.toString()}
						,{"departTime",startTime}
						};
					}else{
						Toast.makeText(getApplicationContext(), "请填写完整信息",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// On success, the result of ParseJSON.state is not used; the toast, the
				// SPECIAL_ORDERLIST_REFRESH result code and finish follow whenever onSuccess runs.
				NetApi.specialOrderDelaySubmit(this,params, new NetResponseListener(this,false){
					@Override
					protected void onSuccess(NetResponseResult response) {
						String json=response.getJsonStr();
						try {
							ParseJSON.state(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(SpecialOrderDelayActivity.this, "申请成功",Toast.LENGTH_SHORT).show();
						setResult(SpecialConstant.SPECIAL_ORDERLIST_REFRESH);
						finish();
					}
					@Override
					protected void onFailure(Throwable error, String content) {
						// Only a non-empty message is shown before the base listener's own failure
						// handling runs.
						if(content!=null&&!content.equals("")){
							Toast.makeText(getContext(),content, Toast.LENGTH_SHORT).show();
						}
						super.onFailure(error, content);
					}
				});
			}else{
				Toast.makeText(getApplicationContext(), "请填写完整信息", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "请保持修改后的发车日期数量与之前一致", Toast.LENGTH_SHORT).show();
		}
	}
	

	
	
	/**
	 * Passed to each added DateTextLayout; messages it posts reach this activity's handleMessage
	 * through the MessageHandler interface.
	 */
	Handler handler = new CommonHandler(this);
	

	//主要是用来接收Message传递的值并保存在缓存该修改后的日期
	@Override
	public void handleMessage(Message msg) {
		// The message data carries the picked "date" and the row's current "index", which must
		// still match the row's slot in mUseCarDateList.
		Bundle bundle = msg.getData();
		//展示日期
		String useCarDate = bundle.getString("date");
		//保存日期
		mUseCarDateList.set(bundle.getInt("index"), useCarDate);
	}

	//删除添加的日期布局后，重新编号剩余布局
	private DateTextLayout.OnDeleteLister onDeleteLister = new DateTextLayout.OnDeleteLister() {
		
		@Override
		public void onDelete(DateTextLayout dateTextLayout) {
			// The row is removed from both lists using its old index; the loop then renumbers the
			// remaining rows so that later reports land in the right slot, e.g. deleting index 1
			// of 3 turns the old index 2 into 1.
			newUseCarDateAddLinear.removeView(dateTextLayout);
			mUseCarDateRelativeList.remove(dateTextLayout);
			mUseCarDateList.remove(dateTextLayout.getIndex());
			int size = mUseCarDateRelativeList.size();
			for(int i = 0; i < size; i ++){
				mUseCarDateRelativeList.get(i).setIndex(i);
			}
		}
	};
	
	

	
}
