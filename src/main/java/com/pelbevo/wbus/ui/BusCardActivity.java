/*
 * Reads a transit card over NFC and shows its number, balance and trade records. Foreground
 * dispatch is turned on in onResume and off in onPause. Its PendingIntent reopens this activity as
 * single-top, so scanned tags arrive through onNewIntent. There the tag is scanned, and a valid
 * result is stored in mCi and shown by refreshView, which swaps the placeholder layout for the
 * data layout. Back first returns from the data view to the placeholder, and a second back
 * finishes the screen.
 */
package com.pelbevo.wbus.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.core.nfc.CommonUtils;
import com.pelbevo.core.nfc.WhtCardInfo;
import com.pelbevo.core.nfc.WhtCardTradeRecord;
import com.pelbevo.core.nfc.WhtCardUtils;
import com.pelbevo.core.util.CardUilt;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.wbus.adapter.CardBalanceAdapter;
import com.calmefen.hdbus.R;

import java.util.List;

public class BusCardActivity extends BaseActivity {
	
	private static final String TAG = "BusCardActivity";
	
	private NfcAdapter mNfcAdapter;
	private PendingIntent mPendingIntent;

	private LinearLayout hasDataLayout;
	private RelativeLayout noHasDataLayout;
	
	private TextView mPrintNo;
	private TextView mBalance;
	private ListView mRecordListView;
	
	private CardBalanceAdapter adapter;
	
	private WhtCardInfo mCi;
	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_card, true);
		setTitle(true, "一卡通查询");
		
		// This is null on devices without NFC, and then onResume and onPause skip dispatch.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// With SINGLE_TOP, a scanned tag is delivered to this running instance through onNewIntent
		// instead of starting a new screen.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
				this, BusCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
		hasDataLayout = (LinearLayout)findViewById(R.id.card_has_data_layout);
		hasDataLayout.setVisibility(View.GONE); //无数据，隐藏列表
		
		noHasDataLayout = (RelativeLayout)findViewById(R.id.card_nohas_data_layout);
		noHasDataLayout.setVisibility(View.VISIBLE);
		// The placeholder button opens the wireless settings.
		findViewById(R.id.card_buttom_flag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);//打开设置
				startActivity(intent); 
			}
		});
		
		mPrintNo = (TextView)findViewById(R.id.card_id);
		mBalance = (TextView)findViewById(R.id.card_balance);
		mRecordListView = (ListView)findViewById(R.id.card_listview);
		
		adapter = new CardBalanceAdapter(this);	
		mRecordListView.setAdapter(adapter);
		
	}
	
	/**
	 * 刷新视图数据
	 */
	private void refreshView(){
		hasDataLayout.setVisibility(View.VISIBLE); //有数据显示列表
		noHasDataLayout.setVisibility(View.GONE);
		mPrintNo.setText("卡号："+mCi.getPrintNo());
		// The integer balance is divided by 100 before formatting, so 1250 becomes 12.5.
		mBalance.setText(CommonUtils.toAmountString(mCi.getBalance().intValue()/100f));
		
		List<WhtCardTradeRecord> recordList = mCi.getCardRecords();
		// The adapter's list is replaced with this card's records, then the view is redrawn.
		adapter.setDataList(recordList);
		adapter.notifyDataSetChanged();
	}

	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		if (mNfcAdapter != null) {
			// FILTERS and TECHLISTS limit which tags are dispatched to this screen.
			mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
					WhtCardUtils.FILTERS, WhtCardUtils.TECHLISTS);
		}
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		LogBus.e(TAG, "Buscard activity onNewIntent.");
		 // 检测到卡
	    Parcelable mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	    if( mytag != null){
	    	// mCi is overwritten even when the read fails. refreshView is not called in that case,
	    	// so the view keeps showing the earlier card.
	    	mCi = WhtCardUtils.scanCard(mytag);
	    	if(mCi!=null&&mCi.valid()){
	    		CardUilt.toast(this, "读取卡片信息成功！").show();
	    		refreshView();
	    	}else{
	    		CardUilt.toast(this, 	"读取卡片信息失败！").show();
	    	}
	    }else {
	    	CardUilt.toast(this, "读取卡片信息失败！").show();
	    }
		
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}
	
	 @Override 
	 public void onBackPressed() {  
		// With the placeholder showing, back finishes the screen. Otherwise it only swaps the
		// layouts back and leaves mCi and the adapter data as they are.
		if(noHasDataLayout.getVisibility()==View.VISIBLE){//没有数据
			finish();
		}else {
			hasDataLayout.setVisibility(View.GONE);
			noHasDataLayout.setVisibility(View.VISIBLE);
		}
	}
	

}
