/*
 * Shows one cruise line's details and lets the user move on to its stops, its comments or a
 * booking. On creation it takes lineName and lineId from the launching intent and asks the server
 * for the line info. In the response callback it fills the price, schedule, date, address and
 * ship-name views, and lays the stops out as a one-row grid inside a horizontal scroll view. The
 * stop list, average score and score breakdown are kept in fields for the click paths. A stop tap
 * comes back from the adapter through handleMessage, the comment area opens the comment list, and
 * the order button goes to login first when no user with a phone is stored. onActivityResult
 * continues to booking after login.
 */
package com.pelbevo.travel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.XHorizontalScrollView;
import com.pelbevo.travel.adapter.TravelLineDetailAdapter;
import com.pelbevo.travel.model.ParseJSON;
import com.pelbevo.travel.model.TravelLineInfo;
import com.pelbevo.travel.model.TravelStopInfo;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 游轮线路详情
 *
 */
public class TravelLineDetailActivity extends BaseActivity implements CommonHandler.MessageHandler{

	private TravelLineInfo lineInfo;
	private TextView shipsPriceText,scheduleText,startShipsTimeText,goShipsAddressText, //线路价格，调度，出发日期，出发地
					 downShipsAddressText,shipNameText,commentNumText; //终点站，游轮名字，点评数量
	private LinearLayout commentLinear;
	/**
	 * Refilled by the query callback, after a clear, in server array order; handleMessage indexes
	 * it by the position the adapter sends.
	 */
	private List<TravelStopInfo> stopList = new ArrayList<TravelStopInfo>();
	private Button goOrderBtn;
	private String lineId,lineName,avgScore;
	private User user;
	
	private int  colSpacingWidth,colWidth;
	private GridView lineDetailGridview;
	private XHorizontalScrollView xScrollView;
	private View view01;
	private TravelLineDetailAdapter mAdapter;
	/**
	 * Holds the five score counts in order from five-star down to one-star and is passed unchanged
	 * to the comment list page.
	 */
	private ArrayList<String> scoreScaleList = new ArrayList<String>();
	
	/**
	 * Routes messages to this activity's handleMessage; it is handed to the adapter so that stop
	 * taps reach handleMessage.
	 */
	Handler mHandler = new CommonHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ships_line_detail,true);
		lineName = getIntent().getStringExtra("lineName");
		setTitle("线路详情");
		
		// initView must run first: the query callback writes into the views and reads colWidth and
		// colSpacingWidth, which only initView sets.
		initView();
		initData();
	}
	
	private void initView(){
		
		shipsPriceText = (TextView) findViewById(R.id.ships_price);
		scheduleText = (TextView) findViewById(R.id.schedule);
		startShipsTimeText = (TextView) findViewById(R.id.start_ships_time);
		goShipsAddressText = (TextView) findViewById(R.id.go_ships_address);
		downShipsAddressText = (TextView) findViewById(R.id.down_ships_address);
		shipNameText = (TextView) findViewById(R.id.ship_name);
		
		goOrderBtn = (Button) findViewById(R.id.go_order_btn);
		goOrderBtn.setOnClickListener(new MyOnclick());
		
		lineDetailGridview = (GridView) findViewById(R.id.line_detail_gridview);
		
		commentLinear = (LinearLayout) findViewById(R.id.comment_linear);
		commentLinear.setOnClickListener(new MyOnclick());
		commentNumText = (TextView) findViewById(R.id.comment_num);
		xScrollView = (XHorizontalScrollView) findViewById(R.id.horizontal_view);
		view01 = findViewById(R.id.view01);
		
		// getDimension already returns pixels as a float; the int cast truncates any fraction.
		colWidth = (int) getResources().getDimension(R.dimen.cruise_line_detail_grid_w);
		colSpacingWidth = (int) getResources().getDimension(R.dimen.cruise_line_detail_grid_horizontal_spacing);
		
		mAdapter = new TravelLineDetailAdapter(this,mHandler);
		lineDetailGridview.setAdapter(mAdapter);
	}
	
	private void initData(){
		
		lineId = getIntent().getStringExtra("lineId");
		String[][] params = {
				{"lineId",""+lineId},
		};
		NetApi.queryCruiseLineInfo(this,params,new NetResponseListener(this,false) {
			protected void onSuccess(NetResponseResult response) {
				JSONObject object = response.getDataJSONObject();
				stopList.clear();
				try {
					lineInfo = ParseJSON.parserCruiseLineInfo(object);
					JSONArray dataArray = object.getJSONArray("stationArr");
					// Holds the character count of the longest station name; it sets the scroll
					// view height further down.
					int length = 0;
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.getJSONObject(i);
						String name = obj.optString("name");
						TravelStopInfo stop = new TravelStopInfo();
						stop.setCruiseStopId(obj.optString("id"));
						stop.setStopName(name);
						// The stop number is the 1-based array position, not the server's sort
						// value stored on the next line.
						stop.setStopNumber((i+1)+"");
						stop.setSort(obj.optInt("sort"));
						stopList.add(stop);
						
						if (length < name.length()) {
							length = name.length();
						}
					}
					
					avgScore = object.optString("avgScore");
					
					// getJSONArray and getJSONObject throw if the score list is missing or empty.
					// The catch below then shows the error toast, and none of the text views or
					// the grid get filled.
					JSONObject score = object.getJSONArray("scoreScaleList").getJSONObject(0);
					scoreScaleList.add(score.optString("fivescore"));
					scoreScaleList.add(score.optString("fourscore"));
					scoreScaleList.add(score.optString("threescore"));
					scoreScaleList.add(score.optString("twoscore"));
					scoreScaleList.add(score.optString("onescore"));
					
					shipsPriceText.setText(lineInfo.getPriceDes());
					startShipsTimeText.setText(lineInfo.getStartShipsTime());
					scheduleText.setText(lineInfo.getScheduling());
					goShipsAddressText.setText(lineInfo.getGoShipsAddress());
					downShipsAddressText.setText(lineInfo.getDownShipsAddress());
					shipNameText.setText(lineName);
					
					commentNumText.setText("("+lineInfo.getCommentNum()+"条点评)");
					
					int groupColNum = stopList.size();
					// The grid is as wide as all the columns plus the gaps between them; e.g. 4
					// stops, colWidth 100 px, spacing 10 px gives 4*100 + 3*10 = 430 px.
					int width = colWidth*groupColNum+ (groupColNum-1)*colSpacingWidth;
					android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
					lineDetailGridview.setLayoutParams(params);
					// One column per stop keeps every stop in a single row, which the surrounding
					// scroll view then scrolls sideways.
					lineDetailGridview.setNumColumns(groupColNum);
					
					// The height is a fixed 60 + 30 dp plus 15 dp per character of the longest
					// name; e.g. at density 2 and a 5-character name this is 120 + 150 + 60 = 330
					// px.
					android.widget.LinearLayout.LayoutParams para = (android.widget.LinearLayout.LayoutParams) xScrollView.getLayoutParams();
					para.width = LinearLayout.LayoutParams.MATCH_PARENT;
					
					// 高度随最长站名的字数增加
					para.height = dip2px(60.0f)+dip2px(15.0f)*length+
						dip2px(30.0f);
					xScrollView.setLayoutParams(para);
					
					// The divider view is shown only when the line has at least one stop.
					if (groupColNum > 0) {
						view01.setVisibility(View.VISIBLE);
					}
					mAdapter.setOrderList(stopList);
					mAdapter.notifyDataSetChanged();
					// Returns the scroll position to the first stop after the grid changes size.
					xScrollView.smoothScrollTo(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据有异常", Toast.LENGTH_SHORT).show();
				}
			}
			protected void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A toast appears only when the failure carries a non-empty message.
				if(null != content && !content.equals("")){
					Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
				}
			};
		});
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dip2px(float dipValue) {
		// The 0.5 rounds to the nearest pixel before truncation; e.g. 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23.0, so 23 px.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	@Override
	public void handleMessage(Message msg) {
		// msg.obj must hold an Integer position within stopList, so a message can only arrive
		// after the stops have been loaded.
		int position = (Integer) msg.obj;
		TravelStopInfo stopInfo = stopList.get(position);
		Intent intent = new Intent(getApplicationContext(), TravelStationInfoActivity.class);
		intent.putExtra("stopId", stopInfo.getCruiseStopId());
		intent.putExtra("stopName", stopInfo.getStopName());
		startActivity(intent);
	}
	
	class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.go_order_btn:
				user = preference.getUser();
				// A missing user or one with an empty phone goes to login with request code 1.
				// onActivityResult then continues to booking when login reports success.
				if(user==null||user.getPhone().equals("")){
					Intent userIntent = new Intent(TravelLineDetailActivity.this,LoginActivity.class);
					userIntent.putExtra("flag", "travel_login");
					startActivityForResult(userIntent, 1);
				}else{
					// lineInfo is set only by a successful query, so a tap before the response
					// arrives shows the error toast instead of booking.
					if (ValidateUtils.isNotEmpty(lineId)&&lineInfo!=null) {
						Intent intent = new Intent(TravelLineDetailActivity.this,TravelOnlineOrderActivity.class);
						intent.putExtra("lineName", lineName);
						intent.putExtra("lineId", lineId);
						intent.putExtra("shipsPrice", lineInfo.getShipsPrice());
						startActivity(intent);
					}else {
						Toast.makeText(getApplicationContext(), "数据有异常", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.comment_linear:
				Intent intent = new Intent(getApplicationContext(),TravelCommentListActivity.class);
				intent.putExtra("lineId", lineId);
				intent.putExtra("avgScore", avgScore);
				// scoreScaleList and avgScore stay empty until the query has succeeded.
				intent.putStringArrayListExtra("scoreScaleList", scoreScaleList);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any child returning Constant.TRAVEL_LOGIN continues
		// to booking, whatever the request code. The same lineId and lineInfo checks as the button
		// path apply.
		if (Constant.TRAVEL_LOGIN==resultCode) {
			if (ValidateUtils.isNotEmpty(lineId)&&lineInfo!=null) {
				Intent intent = new Intent(TravelLineDetailActivity.this,TravelOnlineOrderActivity.class);
				intent.putExtra("lineName", lineName);
				intent.putExtra("lineId", lineId);
				intent.putExtra("shipsPrice", lineInfo.getShipsPrice());
				startActivity(intent);
			}else {
				Toast.makeText(getApplicationContext(), "数据有异常", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
