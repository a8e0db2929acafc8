/*
 * Compound row view for one entry: it inflates a form with person, code and phone fields plus a
 * spinner of stops, and reports gestures to its owner through mHandler messages. A long press puts
 * the row-number label into delete mode. A tap on the label in that mode calls the OnDeleteLister
 * and sends CLICK_DELETE. A plain tap on the row leaves delete mode and sends CLICK_NO_DELETE with
 * the row index. The user type held by the application decides whether the code row or the name
 * row is shown.
 */
package com.pelbevo.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelbevo.cbus.adapter.Spinner1Adapter;
import com.pelbevo.cbus.manager.CustomizeConstant;
import com.pelbevo.wbus.application.CustomApplication;
import com.calmefen.hdbus.R;

public class TableOneRelat extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
	
	private OnDeleteLister onDeleteLister;
	
	private CustomApplication app;
	public Handler mHandler;
	
	private TextView leftTextView;
	/**
	 * Row index sent with CLICK_NO_DELETE; it starts at 1 and changes only through setIndex.
	 */
	private int index = 1;
	
	private Spinner upStopSpinner;
	private EditText personEdit;
	private EditText codeEdit;
	private EditText phoneEdit;
	private String[] data;
	/**
	 * Stop chosen in the spinner; stays null until the spinner reports a selection.
	 */
	private String upStop;
	private ImageView spinnerImageBtn;
	private LinearLayout codeLinear;
	private LinearLayout nameLinear;
	
	/**
	 * Set when a long press enters delete mode and cleared after a delete; owners can also read or
	 * change it through hadOnLongEvent and setOnLongEvent.
	 */
	public boolean isHadOnLongEvent = false;
	
	/**
	 * Only the three-argument constructor inflates the child views and wires the listeners; with
	 * this constructor and the next, the view fields stay null.
	 */
	public TableOneRelat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TableOneRelat(Context context) {
		super(context);
	}
	
	/**
	 * Order matters: app must be set before initView reads the user type, and initView must run
	 * before initData, which uses the spinner and its image button.
	 */
	public TableOneRelat(Context context, String upStop,Handler handler) {
		super(context);
		app = CustomApplication.sharedApp();
		mHandler = handler;
		initView(context);
		initData(context, upStop);
		initOnEventLisenter();
	}

	public void initData(Context context,String upstop){
		// Comma-separated stop list, e.g. "A,B,C" gives three spinner items; a string without
		// commas gives one item.
		data = upstop.split("\\,");
		// Tapping the arrow image opens the spinner's drop-down as if the spinner itself were
		// pressed.
		spinnerImageBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(data!=null && data.length>0 && upStopSpinner != null){
					upStopSpinner.setPressed(true);
					upStopSpinner.performClick();
				}
				
			}
		});
		Spinner1Adapter adapter = new Spinner1Adapter(context, data);
		upStopSpinner.setAdapter(adapter); 
		upStopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes data directly because the adapter is built from the same array.
				upStop = data[position];
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void initView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.activity_user_info, null);
		leftTextView = (TextView) view.findViewById(R.id.tv01);
		personEdit = (EditText) view.findViewById(R.id.order_name_edit1);
		phoneEdit = (EditText) view.findViewById(R.id.order_phone_edit1);
		codeEdit = (EditText) view.findViewById(R.id.order_code_edit1);
		nameLinear = (LinearLayout) view.findViewById(R.id.name_linear);
		codeLinear = (LinearLayout) view.findViewById(R.id.code_linear);
		// User type "1" shows the code row and hides the name row; any other type does the
		// opposite.
		if(app.userMesEtity.getUserType().equals("1")){
			codeLinear.setVisibility(View.VISIBLE);
			nameLinear.setVisibility(View.GONE);
		}else{
			codeLinear.setVisibility(View.GONE);
			nameLinear.setVisibility(View.VISIBLE);
		}
		upStopSpinner = (Spinner) view.findViewById(R.id.order_up_stop_spinner);
		spinnerImageBtn = (ImageView) view.findViewById(R.id.order_up_stop_img);
		this.addView(view);
		leftTextView.setOnClickListener(new ImageOnClick());
	}
	
	public void initOnEventLisenter(){
		setOnLongClickListener(this);
		setOnClickListener(this);
	}
	
	@Override
	public boolean onLongClick(View v) {
		ViewGroup parent = (ViewGroup) getParent();
		// Skipped when this row is its parent's only child, so a lone row never enters delete
		// mode. Returning true consumes the long press, so the row's onClick does not also fire.
		if(parent.getChildCount() != 1){
			leftTextView.setBackgroundResource(R.drawable.left_delete);
			leftTextView.setText("");
			// Making the label focusable is what marks delete mode; ImageOnClick checks
			// isFocusable before deleting.
			leftTextView.setFocusable(true);
			leftTextView.setFocusableInTouchMode(true);
			leftTextView.requestFocus();
			isHadOnLongEvent = true;
			Message msg = new Message();
			msg.what = CustomizeConstant.LONG_CLICK;
			mHandler.sendMessage(msg);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Restores the number background and clears focusable, which leaves delete mode; the text
		// cleared by the long press is not restored here, and the owner can reset it with
		// setLeftText.
		leftTextView.setBackgroundResource(R.drawable.line_number_bg);
		leftTextView.setFocusable(false);
		Message msg = new Message();
		msg.what = CustomizeConstant.CLICK_NO_DELETE;
		msg.obj = getIndex();
		mHandler.sendMessage(msg);
	}
		
	private class ImageOnClick implements OnClickListener{
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) 
		{
			// Acts only in delete mode and only when a delete listener is registered; otherwise
			// taps on the label do nothing.
			if(leftTextView.isFocusable())
			{
				if(onDeleteLister != null)
				{
					// The listener runs before CLICK_DELETE is queued to the handler.
					onDeleteLister.onDelete(TableOneRelat.this);
					isHadOnLongEvent = false;
					Message msg = new Message();
					msg.what = CustomizeConstant.CLICK_DELETE;
					mHandler.sendMessage(msg);
				}
			}			
		}
	}
	
	public void setOnDeleteLister(OnDeleteLister onDeleteLister){
		this.onDeleteLister = onDeleteLister;
	}
	
	public interface OnDeleteLister{
		void onDelete(TableOneRelat tableOneRelat);
	}
	
	public String getPerson(){
		return personEdit.getText().toString();
	}
	public String getCode(){
		return codeEdit.getText().toString();
	}
	public String getPhone(){
		return phoneEdit.getText().toString();
	}
	public String getUpStop(){
		return upStop;
	}
	
	public void setPerson(String person){
		personEdit.setText(person);
	}
	public void setCode(String code){
		codeEdit.setText(code);
	}
	public void setPhone(String phone){
		phoneEdit.setText(phone);
	}
	/**
	 * select is a position in the stop array; upStop follows once the spinner reports the
	 * selection through onItemSelected.
	 */
	public void setUpStop(int select){
		upStopSpinner.setSelection(select);
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
	
	/**
	 * Shows count as the label text, e.g. 3 becomes "3".
	 */
	public void setLeftText(int count){
		leftTextView.setText(count+"");
	}
	
	public void setLeftBackground(int background){
		leftTextView.setBackgroundResource(background);
	}
	
	public boolean hadOnLongEvent(){
		return isHadOnLongEvent;
	}
	
	public void setOnLongEvent(boolean flag){
		isHadOnLongEvent = flag;
	}
}
