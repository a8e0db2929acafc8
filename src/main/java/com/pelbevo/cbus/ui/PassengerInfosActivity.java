/*
 * Collects up to five passengers for an order, one row widget per passenger, and then hands their
 * details to the order detail screen. On create it either adds one blank row or rebuilds rows from
 * the arrays saved on the shared application entity. Rows report long-click and delete events back
 * through a common handler, and this activity renumbers them and turns long-click on or off for
 * every row. On submit, getData copies each row into parallel arrays. These are checked in turn
 * for blank entries, for valid mobile numbers and for duplicate phones before they are saved and
 * passed on. Leaving by back or the title button also saves the arrays, so the next visit can
 * rebuild the same rows.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.cbus.manager.CustomizeConstant;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.TableOneRelat;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

public class PassengerInfosActivity extends BaseActivity implements
		View.OnClickListener, CommonHandler.MessageHandler {

	private LinearLayout tableLayout;
	public Button addBtn, displayBtn;
	private Button nextBtn;

	private TextView lineNameText;
	private CustomApplication app;

	/**
	 * Passenger rows in on-screen order. Row i is labelled i + 1, and the add button is disabled
	 * once this list reaches five rows.
	 */
	private List<TableOneRelat> tables = new ArrayList<TableOneRelat>();

	/**
	 * Parallel arrays indexed by row, filled by getData or loaded from the saved entity. When the
	 * user type is "1", codes are filled and names entries stay null; for any other type the
	 * reverse holds.
	 */
	String[] names = null, phones = null, upStops = null, codes = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passengerinfo_layout);
		setTitle("乘客信息");
		app = CustomApplication.sharedApp();
		initView();
		initData();
		// A null stop list means nothing has been saved yet, so a single empty row is shown.
		// Otherwise one row is rebuilt per saved passenger.
		if (app.userMesEtity.getUpStationNames() == null) {
			insertTableView();
		} else {
			initTableView();
		}
	}

	public void insertTableView() {

		TableOneRelat tableOneRelat = new TableOneRelat(this,
				app.userMesEtity.getOnStation(), handler);
		// Numbering is 1-based, so the third row added gets index 3.
		tableOneRelat.setIndex(tables.size() + 1);
		tableOneRelat.setLeftText(tables.size() + 1);
		tableOneRelat.setOnDeleteLister(onDeleteLister);
		// If any existing row is in long-press delete mode, long-click is turned off on all rows,
		// including the new one, after it is added. This keeps a second row from entering that
		// mode.
		boolean flag = false;
		for (int i = 0; i < tables.size(); i++) {
			if (tables.get(i).hadOnLongEvent()) {
				flag = true;
			}
		}
		tableLayout.addView(tableOneRelat);
		tables.add(tableOneRelat);
		if (flag) {
			for (int i = 0; i < tables.size(); i++) {
				tables.get(i).setOnLongClickListener(null);
			}
		}
		tableOneRelat.setFocusable(true);
		tableOneRelat.setFocusableInTouchMode(true);
		tableOneRelat.requestFocus();
		// Five rows is the cap. Adding the fifth row disables the button.
		if (tables.size() >= 5) {
			addBtn.setEnabled(false);
		} else {
			addBtn.setEnabled(true);
		}

	}

	public void initTableView() {
		names = app.userMesEtity.getNames();
		codes = app.userMesEtity.getCodes();
		phones = app.userMesEtity.getPhones();
		upStops = app.userMesEtity.getUpStationNames();
		// The line's boarding stations are one comma-separated string. For example, "A,B,C" splits
		// into three choices with indexes 0 to 2.
		String[] onStations = app.userMesEtity.getOnStation().split("\\,");
		// The row count comes from the saved stop array. The saved name or code array and the
		// phone array are read at the same indexes.
		int num = app.userMesEtity.getUpStationNames().length;
		for (int i = 0; i < num; i++) {
			TableOneRelat tableOneRelat = new TableOneRelat(this,
					app.userMesEtity.getOnStation(), handler);
			tableOneRelat.setIndex(i + 1);
			tableOneRelat.setLeftText(i + 1);
			tableOneRelat.setOnDeleteLister(onDeleteLister);
			tableLayout.addView(tableOneRelat);
			tables.add(tableOneRelat);
			tableOneRelat.setFocusable(true);
			tableOneRelat.setFocusableInTouchMode(true);
			tableOneRelat.requestFocus();
			if (tables.size() >= 5) {
				addBtn.setEnabled(false);
			} else {
				addBtn.setEnabled(true);
			}
			// User type "1" fills an ID code field instead of a name field, and getData and
			// onClick follow the same split.
			if (app.userMesEtity.getUserType().equals("1")) {
				tableOneRelat.setCode(codes[i]);
			} else {
				tableOneRelat.setPerson(names[i]);
			}
			tableOneRelat.setPhone(phones[i]);

			// pick the index of the saved boarding stop among the line's stations
			int upStopIndex = 0;
			// The last matching station wins, and a stop that is not found leaves index 0, the
			// first station. With "A,B,C" and a saved stop "B", the index is 1.
			for (int j = 0; j < onStations.length; j++) {
				if (upStops[i].equals(onStations[j])) {
					upStopIndex = j;
				}
			}
			tableOneRelat.setUpStop(upStopIndex);
		}

	}

	/**
	 * Allocates fresh arrays sized to the current row count, so rows deleted since the last call
	 * are dropped. Each row is read in display order.
	 */
	public void getData() {
		int size = tables.size();
		names = new String[size];
		codes = new String[size];
		phones = new String[size];
		upStops = new String[size];
		for (int i = 0; i < size; i++) {
			if (app.userMesEtity.getUserType().equals("1")) {
				codes[i] = tables.get(i).getCode();
			} else {
				names[i] = tables.get(i).getPerson();
			}
			phones[i] = tables.get(i).getPhone();
			upStops[i] = tables.get(i).getUpStop();
		}
	}

	public void initView() {
		tableLayout = (LinearLayout) findViewById(R.id.order_flash_view);
		addBtn = (Button) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);

		nextBtn = (Button) findViewById(R.id.order_sub_btn);
		nextBtn.setOnClickListener(this);

		lineNameText = (TextView) findViewById(R.id.passenger_linename);

	}

	private void initData() {
		lineNameText.setText(app.userMesEtity.getStartStation() + " --> "
				+ app.userMesEtity.getEndStation());

	}

	/**
	 * Message codes arrive from the rows through handler; msg.obj in case CLICK_NO_DELETE is a
	 * 1-based row index.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case CustomizeConstant.CLICK_NO_DELETE:
			// msg.obj is a 1-based row number, so row 1 maps to tables.get(0). Only a row that is
			// in long-press mode is reset, and then every row gets its label and long-click
			// listener back.
			int row = (Integer) msg.obj;
			if (tables.get(row - 1).hadOnLongEvent()) {
				tables.get(row - 1).setOnLongEvent(false);
				for (int i = 0; i < tables.size(); i++) {
					tables.get(i).setLeftText(i + 1);
					tables.get(i).setOnLongClickListener(tables.get(i));
				}
			}
			break;
		case CustomizeConstant.LONG_CLICK:
			// A row has entered delete mode, so long-click is removed from every row until the
			// mode ends.
			for (int i = 0; i < tables.size(); i++) {
				tables.get(i).setOnLongClickListener(null);
			}
			break;
		case CustomizeConstant.CLICK_DELETE:
			// Runs after a row removal. Labels and backgrounds are reset, and long-click and
			// clicking are restored on every remaining row.
			if (tables.size() == 1) {
				tables.get(0).setLeftBackground(R.drawable.line_number_bg);
				tables.get(0).setLeftText(1);
			} else {
				for (int i = 0; i < tables.size(); i++) {
					tables.get(i).setLeftText(i + 1);
					tables.get(i).setLeftBackground(R.drawable.line_number_bg);
					tables.get(i).setOnLongClickListener(tables.get(i));
					tables.get(i).setClickable(true);
				}
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			insertTableView();
			break;
		case R.id.order_sub_btn:
			// Rows are read first so the checks below see the current input. Only the field that
			// matches the user type is checked for blanks, along with the phones.
			getData();
			if (app.userMesEtity.getUserType().equals("1")) {
				if (verifyDataNotIsNull(codes)
						&& verifyDataNotIsNull(phones)) {
					dataHandler();
				} else {
					Toast.makeText(getApplicationContext(), "职工编号或号码存在空",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (verifyDataNotIsNull(names)
						&& verifyDataNotIsNull(phones)) {
					dataHandler();
				} else {
					Toast.makeText(getApplicationContext(), "姓名或号码存在空",
							Toast.LENGTH_SHORT).show();
				}

			}

			break;

		default:
			break;
		}

	}

	private void dataHandler() {
		// Checks run in order: each phone must pass the mobile-number check, then no two phones
		// may match. Only then are the arrays saved and sent.
		if (verifyDataisPhone(phones)) {
			// A true result from arrayIsEqual takes the duplicate-phone branch and shows a
			// message.
			if (!Tools.arrayIsEqual(phones)) {
				// Saving to the shared entity before leaving means a return visit rebuilds these
				// rows through initTableView.
				app.userMesEtity.setNames(names);
				app.userMesEtity.setCodes(codes);
				app.userMesEtity.setPhones(phones);
				app.userMesEtity.setUpStationNames(upStops);
				Intent intent = new Intent(this, CommonOrderDetailActivity.class);
				if (app.userMesEtity.getUserType().equals("1")) {
					intent.putExtra("codes", codes);
				} else {
					intent.putExtra("names", names);
				}
				intent.putExtra("phones", phones);
				intent.putExtra("upStops", upStops);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "不能存在相同的手机号码",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "存在错误的手机号码",
					Toast.LENGTH_SHORT).show();
		}
	}

	private boolean verifyDataNotIsNull(String[] strs) {
		boolean result = true;
		for (int i = 0; i < strs.length; i++) {
			// Entries are trimmed first, so a value of only spaces counts as blank and fails the
			// check.
			if (strs[i].trim().equals("")) {
				result = false;
				break;
			}
		}
		return result;
	}

	private boolean verifyDataisPhone(String[] strs) {
		boolean result = true;
		for (int i = 0; i < strs.length; i++) {
			if (!ValidateUtils.isMobile(strs[i])) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Set by a field initializer, so it exists before onCreate creates rows and hands it to them.
	 */
	Handler handler = new CommonHandler(this);

	@Override
	protected void handleTitleBarLeftButtonEvent() {
		super.handleTitleBarLeftButtonEvent();
		// Current row input is saved before finishing, so coming back restores it.
		getData();
		app.userMesEtity.setNames(names);
		app.userMesEtity.setCodes(codes);
		app.userMesEtity.setPhones(phones);
		app.userMesEtity.setUpStationNames(upStops);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key saves the rows the same way as the title button before finishing.
			getData();
			app.userMesEtity.setNames(names);
			app.userMesEtity.setCodes(codes);
			app.userMesEtity.setPhones(phones);
			app.userMesEtity.setUpStationNames(upStops);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private TableOneRelat.OnDeleteLister onDeleteLister = new TableOneRelat.OnDeleteLister() {

		@Override
		public void onDelete(TableOneRelat tableOneRelat) {
			// the last remaining passenger row is never removed
			if (tables.size() != 1) {

				tableLayout.removeView(tableOneRelat);
				tables.remove(tableOneRelat);
				int size = tables.size();
				for (int i = 0; i < size; i++) {
					// Remaining rows are re-indexed from 1 in order. Removing row 2 of 3 makes the
					// old row 3 become index 2.
					tables.get(i).setIndex(i + 1);
				}
				if (tables.size() < 5) {
					addBtn.setEnabled(true);
				}

			}
		}
	};

}
