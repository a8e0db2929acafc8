/*
 * Collects a chartered-car booking form and submits it to the server. On creation it loads the car
 * types into typeList, and tapping the car type row offers their names in a single-choice dialog
 * that sets selectedType. Extra use dates are added as DateTextLayout rows; the date chosen in
 * each row arrives in handleMessage and is stored in mUseCarDateList, which stays position for
 * position with mUseCarDateLinearList. The round-trip radio buttons switch isNeedBack and the
 * return section. submintOrder validates the fields, joins the dates with commas and sends either
 * the one-way or the return parameter set.
 */
package com.pelbevo.special.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.DatePickertDailog;
import com.pelbevo.core.widget.DateTextLayout;
import com.pelbevo.special.model.ParseJSON;
import com.pelbevo.special.model.TypeInfo;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 专车预订界面
 */
@SuppressLint("SimpleDateFormat")
public class SpecialBookActivity extends BaseActivity implements
		View.OnClickListener, CommonHandler.MessageHandler {

	private TextView startTimeText, carTypeText;
	private Button submitBtn;
	private RelativeLayout useCarDateRelative;
	private TextView useCarDateText;
	/**
	 * 返程日期
	 */
	private TextView gobackDateText;
	/**
	 * 返程时间
	 */
	private TextView gobackTimeText;
	private LinearLayout carTypeLinear, startTimeLinear, gobackDateLinear,
			gobackLinear, gobackTimeLinear;
	private ImageView useCarDateAddIV; // 日期添加图标
	private LinearLayout useCarDateAddLinear; // 日期添加布局
	private RadioButton noRadio, yesRadio;
	private EditText radingNumEdit, startAddressEdit, endAddressEdit,
			gobackStartAddressEdit, gobackEndAddressEdit, gobackRadingNumEdit,
			remarkEdit;
	/**
	 * Kept in a field so the dialog's own item listener can close it once a choice is made.
	 */
	private AlertDialog typeSelectDialog;
	private User user;
	private List<TypeInfo> typeList;
	private SimpleDateFormat formatDate;
	/**
	 * Themed context used for every picker dialog and for the car-type dialog.
	 */
	private ContextThemeWrapper contextTheme;
	/**
	 * 用于保存动态添加用车日期组件
	 */
	private List<DateTextLayout> mUseCarDateLinearList = new ArrayList<DateTextLayout>();
	/**
	 * Holds one entry per added date row, in the same order as mUseCarDateLinearList. "0" marks a
	 * row whose date is not picked yet; handleMessage overwrites it with the chosen date.
	 */
	private List<String> mUseCarDateList = new ArrayList<String>();

	/**
	 * 是否需要返程接送，0：否 1：是
	 */
	private String isNeedBack = "0";
	private Context mContext;
	/**
	 * Starts as a fresh TypeInfo rather than null, so submintOrder can call getId() before any
	 * type is picked. The isNotEmpty check on that id then decides whether the form passes.
	 */
	private TypeInfo selectedType = new TypeInfo();

	/**
	 * 用于删除动态创建用车日期组件
	 */
	private DateTextLayout.OnDeleteLister onDeleteLister = new DateTextLayout.OnDeleteLister() {

		@Override
		public void onDelete(DateTextLayout dateTextLayout) {
			useCarDateAddLinear.removeView(dateTextLayout);
			mUseCarDateLinearList.remove(dateTextLayout);
			// remove(int) drops the entry at the row's index, which is why the remaining rows are
			// renumbered next. For example, with rows 0, 1 and 2, deleting row 1 leaves indexes 0
			// and 2; these become 0 and 1, so later messages and deletes address the right slot.
			mUseCarDateList.remove(dateTextLayout.getIndex());
			int size = mUseCarDateLinearList.size();
			for (int i = 0; i < size; i++) {
				mUseCarDateLinearList.get(i).setIndex(i);
			}
			// The single return-date row is shown again only when no extra dates remain, undoing
			// the hide done when a row is added.
			if (size == 0) {
				gobackDateLinear.setVisibility(View.VISIBLE);
			}

		}
	};
	/**
	 * Passed to each DateTextLayout; it is built with this activity as its MessageHandler.
	 */
	Handler handler = new CommonHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_book, true);
		contextTheme = new ContextThemeWrapper(this, R.style.pickerdialog);
		mContext = this;
		// Supplies the phone and password sent with the booking.
		user = preference.getUser();
		formatDate = new SimpleDateFormat("yyyy-MM-dd");
		setTitle("专车预订");
		initView();
		// The request is asynchronous, so until it succeeds typeList is null and tapping the car
		// type row does nothing.
		queryCarType();
	}

	private void initView() {
		useCarDateRelative = (RelativeLayout) findViewById(R.id.use_car_date_relative);
		useCarDateRelative.setOnClickListener(this);
		useCarDateText = (TextView) findViewById(R.id.use_car_date);
		useCarDateAddIV = (ImageView) findViewById(R.id.use_car_date_add);
		useCarDateAddIV.setOnClickListener(this);
		useCarDateAddLinear = (LinearLayout) findViewById(R.id.use_car_date_add_linear);
		useCarDateAddLinear.setOnClickListener(this);
		startTimeLinear = (LinearLayout) findViewById(R.id.start_time_linear);
		startTimeLinear.setOnClickListener(this);
		startTimeText = (TextView) findViewById(R.id.start_time);
		startAddressEdit = (EditText) findViewById(R.id.start_address);
		endAddressEdit = (EditText) findViewById(R.id.end_address);
		carTypeLinear = (LinearLayout) findViewById(R.id.car_type_linear);
		carTypeLinear.setOnClickListener(this);
		carTypeText = (TextView) findViewById(R.id.car_type);
		radingNumEdit = (EditText) findViewById(R.id.rading_num);
		yesRadio = (RadioButton) findViewById(R.id.round_trip_yes);
		yesRadio.setOnCheckedChangeListener(new CheckedChangeListener());
		noRadio = (RadioButton) findViewById(R.id.round_trip_no);
		noRadio.setOnCheckedChangeListener(new CheckedChangeListener());
		gobackLinear = (LinearLayout) findViewById(R.id.goback_linear);
		gobackLinear.setOnClickListener(this);
		gobackDateLinear = (LinearLayout) findViewById(R.id.goback_date_linear);
		gobackDateLinear.setOnClickListener(this);
		gobackDateText = (TextView) findViewById(R.id.goback_date);
		gobackTimeLinear = (LinearLayout) findViewById(R.id.goback_time_linear);
		gobackTimeLinear.setOnClickListener(this);
		gobackTimeText = (TextView) findViewById(R.id.goback_time);
		gobackStartAddressEdit = (EditText) findViewById(R.id.goback_start_address);
		gobackEndAddressEdit = (EditText) findViewById(R.id.goback_end_address);
		gobackRadingNumEdit = (EditText) findViewById(R.id.goback_rading_num);
		remarkEdit = (EditText) findViewById(R.id.remark);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			submintOrder();
			break;
		case R.id.start_time_linear: // 选择开始用车时间
			// Each picker writes its returned string into its text view unchanged; submintOrder
			// later reads those views back.
			AlertDialog startTimeDialog = new DatePickertDailog(contextTheme,
					new DatePickertDailog.OnDateTimeListener() {

						@Override
						public void onDateSet(String dateStr) {
							startTimeText.setText(dateStr);
						}

					}, 0, System.currentTimeMillis(), "time");
			startTimeDialog.show();
			break;
		case R.id.car_type_linear: // 选择车型
			// Guards against tapping before the car types have loaded or when the server returned
			// none.
			if (typeList != null && typeList.size() > 0) {
				showTypeSelectDialog(getCarTypeName(typeList));
			}
			break;
		case R.id.use_car_date_relative: // 选择用车日期
			AlertDialog mTimeSeletDialog = new DatePickertDailog(contextTheme,
					new DatePickertDailog.OnDateTimeListener() {

						@Override
						public void onDateSet(String dateStr) {
							useCarDateText.setText(dateStr);
						}
					}, 0, System.currentTimeMillis(), "date");
			mTimeSeletDialog.show();
			break;
		case R.id.use_car_date_add: // 添加用车日期
			DateTextLayout dateText = new DateTextLayout(mContext, handler);
			// The new row's index equals the current count, so it addresses the "0" slot appended
			// to mUseCarDateList just below. For example, with two existing rows the new one gets
			// index 2.
			dateText.setIndex(mUseCarDateLinearList.size());
			dateText.setOnDeleteLister(onDeleteLister);
			useCarDateAddLinear.addView(dateText);
			mUseCarDateLinearList.add(dateText);
			mUseCarDateList.add("0");
			// With more than one use date the single return date is hidden. submintOrder then
			// sends an empty backDate.
			gobackDateLinear.setVisibility(View.GONE);
			break;
		case R.id.goback_date_linear: // 返程日期
			AlertDialog gobackDateDialog = new DatePickertDailog(contextTheme,
					new DatePickertDailog.OnDateTimeListener() {

						@Override
						public void onDateSet(String dateStr) {
							gobackDateText.setText(dateStr);
						}
					}, 0, System.currentTimeMillis(), "date");
			gobackDateDialog.show();
			break;
		case R.id.goback_time_linear: // 返程时间
			AlertDialog gobackTimeDialog = new DatePickertDailog(contextTheme,
					new DatePickertDailog.OnDateTimeListener() {

						@Override
						public void onDateSet(String dateStr) {
							gobackTimeText.setText(dateStr);
						}
					}, 0, System.currentTimeMillis(), "time");
			gobackTimeDialog.show();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelbevo.core.util.CommonHandler.MessageHandler#handleMessage(android
	 * .os.Message) 用于处理动态添加用车日期组件选定日期后发来的消息
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String useCarDate = bundle.getString("date"); // 获取Bundle数据
		// The "index" must be a valid position in mUseCarDateList. Renumbering in onDelete keeps
		// the row indexes and the list in step.
		mUseCarDateList.set(bundle.getInt("index"), useCarDate);
	}

	/**
	 * 弹出类型选择框
	 * 
	 * @Title: showTypeSelectDialog
	 * @param list
	 * @return void
	 */
	private void showTypeSelectDialog(String[] list) {
		AlertDialog.Builder builer = new AlertDialog.Builder(contextTheme);
		// -1 leaves no item preselected. Each position matches the same position in typeList,
		// because getCarTypeName builds the names in list order.
		builer.setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped position, used directly as an index into typeList.
				selectedType = typeList.get(which);
				if (selectedType != null)
					carTypeText.setText(selectedType.getName());
				if (typeSelectDialog != null && typeSelectDialog.isShowing()) {
					typeSelectDialog.cancel();
				}
			}
		});
		typeSelectDialog = builer.create();
		typeSelectDialog.show();
	}

	/**
	 * 获取车型名称数组
	 * 
	 * @Title: getCarTypeName
	 * @param list
	 * @return String[]
	 */
	private String[] getCarTypeName(List<TypeInfo> list) {

		// Names keep typeList order, so a dialog position maps back to the same TypeInfo.
		String[] nameList = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			nameList[i] = list.get(i).getName();
		}
		return nameList;
	}

	/**
	 * 查询车型
	 */
	private void queryCarType() {
		NetApi.queryCarType(this, new NetResponseListener(this, false) {

			@Override
			protected void onSuccess(NetResponseResult response) {
				// Only the data array is parsed. On a missing array or a JSONException, typeList
				// keeps its previous value.
				JSONArray jsonArray = response.getDataJSONArray();
				if (jsonArray != null) {
					try {
						typeList = ParseJSON.parserCarType(jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), content,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void submintOrder() {
		// Starts with the main use date; each extra date is appended after a comma, giving for
		// example "A,B,C".
		StringBuffer useCarDate = new StringBuffer(); // 用车日期
		useCarDate.append(useCarDateText.getText().toString().trim());

		List<String> useCarDateList = new ArrayList<String>();
		// Seeded with the main date so that an extra date equal to it is caught as a duplicate.
		useCarDateList.add(useCarDate.toString());
		for (int i = 0; i < mUseCarDateList.size(); i++) {
			String date = mUseCarDateList.get(i); // 动态添加的用车日期
			// The unpicked check runs before the duplicate check, and the first failing row ends
			// the submission.
			if (date.equals("0")) { // 动态添加的用车日期，0表示还没有选定日期
				Toast.makeText(getApplicationContext(), "用车日期不能存在空日期",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (useCarDateList.contains(date)) {
				Toast.makeText(getApplicationContext(), "用车日期不能重复",
						Toast.LENGTH_SHORT).show();
				return;
			}
			useCarDateList.add(date);
			useCarDate.append("," + date); // 将动态日期拼成 , 号分割的字符串
		}

		String startTime = startTimeText.getText().toString().trim();
		String startAddress = startAddressEdit.getText().toString().trim();
		String endAddress = endAddressEdit.getText().toString().trim();
		String carType = selectedType.getId();
		String radingNum = radingNumEdit.getText().toString().trim();
		String remark = remarkEdit.getText().toString().trim();
		if (isNeedBack.equals("1")) {                // 需要返程接送
			// Stays empty whenever extra use dates exist, because the return-date row is hidden
			// then.
			String gobackDate = "";
			if (mUseCarDateList.size() <= 0) {   //如果动态添加的用车日期没有用车日期  （真正的用车日期只有一天）
				gobackDate = gobackDateText.getText().toString().trim();
			}
			String gobackTime = gobackTimeText.getText().toString().trim();
			String gobackStartAddress = gobackStartAddressEdit.getText()
					.toString().trim();
			String gobackEndAddress = gobackEndAddressEdit.getText().toString()
					.trim();
			String gobackRadingNum = gobackRadingNumEdit.getText().toString()
					.trim();
			// get(0) is the trimmed main use date, so a length above zero means it was picked.
			if (useCarDateList.get(0).length() > 0 && ValidateUtils.isNotEmpty(startTime) 
					&& ValidateUtils.isNotEmpty(startAddress)
					&& ValidateUtils.isNotEmpty(endAddress) 
					&& ValidateUtils.isNotEmpty(carType)
					&& ValidateUtils.isNotEmpty(radingNum) 
					&& ValidateUtils.isNotEmpty(gobackTime)
					&& ValidateUtils.isNotEmpty(gobackStartAddress) 
					&& ValidateUtils.isNotEmpty(gobackEndAddress)
					&& ValidateUtils.isNotEmpty(gobackRadingNum)) {
				// The return date is required and compared only when there is a single use date.
				if (mUseCarDateList.size() <= 0) {
					if (ValidateUtils.isEmpty(gobackDate)) { // 返回日期不能为空
						Toast.makeText(getApplicationContext(),
								" 返回日期不能为空", Toast.LENGTH_SHORT).show();
						return;
					}

					// useCarDate holds just the main date here because no extra rows exist. A
					// result of -1 is treated as a return date earlier than the use date.
					if (PubFun.compareDate(gobackDate, useCarDate.toString()) == -1) { // 返回日期小于用车日期
						Toast.makeText(getApplicationContext(),
								" 返回日期不能小于用车日期", Toast.LENGTH_SHORT).show();
						return;
					}

				}
				// Both the outbound and the return passenger counts must pass isNum before
				// anything is sent.
				if (ValidateUtils.isNum(radingNum) && ValidateUtils.isNum(gobackRadingNum)) {
					String[][] params = { { "phone", user.getPhone() },
							{ "password", user.getPassword() },
							{ "departDate", useCarDate.toString() },
							{ "departTime", startTime },
							{ "departPlace", startAddress },
							{ "departDeliveryPlace", endAddress },
							{ "departCarType", carType },
							{ "departPassenger", radingNum },
							{ "isNeedBack", isNeedBack },
							{ "backDate", gobackDate },
							{ "backTime", gobackTime },
							{ "backPlace", gobackStartAddress },
							{ "backDeliveryPlace", gobackEndAddress },
							{ "backPassenger", gobackRadingNum },
							{ "remark", remark } };
					NetApi.saveSpecial(this, params, new NetResponseListener(
							this, false) {

						@Override
						protected void onSuccess(NetResponseResult response) {
							Toast.makeText(getApplicationContext(), "提交成功",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getApplicationContext(),
									OrderListActivity.class);
							startActivity(intent);
							// finish after opening the order list so that Back does not return to
							// the submitted form.
							finish();
						}

						@Override
						protected void onFailure(Throwable error,
								String content) {
							super.onFailure(error, content);
							Toast.makeText(getApplicationContext(), content,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), " 乘车人数存在非数字",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "填写不能有空",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// The one-way branch ignores the return fields, and its parameters carry no back*
			// keys.
			if (useCarDateList.get(0).length() > 0 && ValidateUtils.isNotEmpty(startTime)
					&& ValidateUtils.isNotEmpty(startAddress) && ValidateUtils.isNotEmpty(endAddress)
					&& ValidateUtils.isNotEmpty(carType) && ValidateUtils.isNotEmpty(radingNum)) {
				if (ValidateUtils.isNum(radingNum)) {
					String[][] params = { { "phone", user.getPhone() },
							{ "password", user.getPassword() },
							{ "departDate", useCarDate.toString() },
							{ "departTime", startTime },
							{ "departPlace", startAddress },
							{ "departDeliveryPlace", endAddress },
							{ "departCarType", carType },
							{ "departPassenger", radingNum },
							{ "isNeedBack", isNeedBack },
							{ "remark", remark }
					};
					NetApi.saveSpecial(this, params, new NetResponseListener(
							this, false) {

						@Override
						protected void onSuccess(NetResponseResult response) {
							Toast.makeText(getApplicationContext(), "提交成功",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getApplicationContext(),
									OrderListActivity.class);
							startActivity(intent);
							finish();
						}

						@Override
						protected void onFailure(Throwable error,
								String content) {
							super.onFailure(error, content);
							Toast.makeText(getApplicationContext(), content,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), " 乘车人数存在非数字",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "填写不能有空",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reacts only when a button becomes checked and ignores the matching unchecked event, so
	 * isNeedBack follows the last checked button. Hiding the return section does not clear its
	 * fields; the one-way branch simply does not read them.
	 */
	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.round_trip_yes:

				if (isChecked) {
					gobackLinear.setVisibility(View.VISIBLE);
					isNeedBack = "1";
				}
				break;
			case R.id.round_trip_no:
				if (isChecked) {
					gobackLinear.setVisibility(View.GONE);
					isNeedBack = "0";
				}
				break;
			default:
				break;
			}
		}

	}

}
