/*
 * Builds a row with a tappable date field and a minus icon inside a LinearLayout. Tapping the
 * field opens a DatePickertDailog in date mode starting from the current time. The chosen date is
 * written into the field and sent to the shared Handler together with this row's index, so the
 * owner can tell rows apart. Tapping the minus icon passes this row to the OnDeleteLister.
 */
package com.pelbevo.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmefen.hdbus.R;

/**
 * 时间控件
 *
 */
public class DateTextLayout extends LinearLayout implements View.OnClickListener {

	private RelativeLayout useCarDateTwoLinear;// 用车日期
	private ImageView useCarDateMinus;// 减号
	private TextView useCarDateTwoText;// 时间
	/**
	 * index is sent with each chosen date and stays 0 until setIndex is called, so the owner must
	 * number the rows.
	 */
	private int index = 0;
	private Context mContext;
	private ContextThemeWrapper contextTheme;// 主题
	private Handler handler;
	private OnDeleteLister onDeleteLister;

	/**
	 * This constructor inflates nothing and sets no handler or theme; only the two-argument one
	 * yields a working row.
	 */
	public DateTextLayout(Context context) {
		super(context);
	}

	public DateTextLayout(Context context,Handler handler) {
		super(context);
		// initView takes context as a parameter, so it does not need mContext assigned yet.
		initView(context);
		this.mContext = context;
		this.handler=handler;
		// The picker dialog is built on this themed context with theme 0, so the pickerdialog
		// style decides its look.
		contextTheme = new ContextThemeWrapper(mContext,
				R.style.pickerdialog);
	}

	private void initView(Context context) {
		LinearLayout rootview = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.date_text_layout, null);

		useCarDateTwoLinear = (RelativeLayout) rootview
				.findViewById(R.id.use_car_date_two_linear);
		useCarDateTwoLinear.setOnClickListener(this);
		useCarDateTwoText = (TextView) rootview
				.findViewById(R.id.use_car_date_two);


		useCarDateMinus = (ImageView) rootview.findViewById(R.id.use_car_date_minus);
		useCarDateMinus.setOnClickListener(this);


		// The inflated root becomes the only child of this layout.
		addView(rootview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 用车时间第二次出来时间
		case R.id.use_car_date_two_linear:
			AlertDialog mTimeSeletDialog = new DatePickertDailog(contextTheme, new DatePickertDailog.OnDateTimeListener() {
				@Override
				public void onDateSet(String dateString) {
					useCarDateTwoText.setText(dateString);
					// The message has what 0 and a Bundle with keys index and date; the handler
					// must read them by those names.
					Message messaeg = new Message();
					Bundle b = new Bundle();
					b.putInt("index",index);
					b.putString("date", dateString);
					messaeg.setData(b);

					handler.sendMessage(messaeg);
                }
            }, 0, System.currentTimeMillis(), "date");

			mTimeSeletDialog.show();
			break;

				        case R.id.use_car_date_minus:
                // setOnDeleteLister must have been called before the icon is tapped.
                onDeleteLister.onDelete(DateTextLayout.this);
				break;


		default:
			break;
		}
	}

	public void setOnDeleteLister(OnDeleteLister onDeleteLister) {
		this.onDeleteLister = onDeleteLister;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public interface OnDeleteLister {
		public void onDelete(DateTextLayout dateTextLayout);
	}
}
