/*
 * The app's home screen: a banner carousel of ads loaded from the local database, plus a grid of
 * tiles that each open a feature screen, a web page, the feedback screen or an "under
 * construction" toast. onCreate inflates the layout, initView looks up every tile and attaches one
 * shared click handler, and initAD fills the carousel; initAD must run after initView because it
 * uses the carousel view found there. MyOnClickListener turns a tile id into an Intent, and a
 * carousel click goes to toBrowser. onBackPressed uses a static flag and a timer so that two back
 * presses within two seconds exit the app.
 */
package com.pelbevo.hdbus.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelbevo.core.widget.flashview.FlashViewAD;
import com.pelbevo.core.widget.flashview.FlashViewListener;
import com.pelbevo.travel.ui.TravelMainActivity;
import com.pelbevo.wbus.application.AppManager;
import com.pelbevo.wbus.database.AdDB;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.Ad;
import com.pelbevo.wbus.model.AdCatelog;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends BaseActivity {
	/** 轮播图界面 */
	private FlashViewAD flashViewAD;

	/** 导航条 */
	private TextView titleTextView;

	/** 第1排 */
	private LinearLayout linearLayout_A1, linearLayout_A2, linearLayout_A3, meLinearLayout, messageLinearLayout;
	private ImageView imageView_A1, imageView_A2, imageView_A3;
	private TextView textView_A1, textView_A2, textView_A3;

	/** 第2排 */
	private LinearLayout linearLayout_B1, linearLayout_B2, linearLayout_B3, linearLayout_B4, linearLayout_B5;
	private ImageView imageView_B1, imageView_B2, imageView_B3, imageView_B4, imageView_B5;
	private TextView textView_B1, textView_B2, textView_B3, textView_B4, textView_B5;

	/** 第3排 */
	private LinearLayout linearLayout_C1, linearLayout_C2, linearLayout_C3, linearLayout_C4, linearLayout_C5,
			linearLayout_C6, linearLayout_C, third_row_linear_C8;
	private ImageView imageView_C1, imageView_C2, imageView_C3, imageView_C4, imageView_C5, imageView_C6;
	private TextView textView_C;
	private TextView textView_C1, textView_C2, textView_C3, textView_C4, textView_C5, textView_C6;

	/** 第4排 */
	private LinearLayout linearLayout_D, linearLayout_D0, linearLayout_D1, linearLayout_D2, linearLayout_D3,
			linearLayout_D4;
	private ImageView imageView_D, imageView_D0, imageView_D1, imageView_D2, imageView_D3, imageView_D4;
	private TextView textView_D, textView_D0, textView_D1, textView_D2, textView_D3, textView_D4;

	private Context mContext;

	/**
	 * Static, so the "press again to exit" state belongs to the class, not to one instance; it is
	 * true only during the two seconds after a first back press.
	 */
	private static boolean isExit = false;

	/**
	 * Filled together in initAD, one entry each per Ad, so index i in both lists refers to the
	 * same banner and a carousel position can index linkUrls directly.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private List<String> linkUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home_page_layout, false, false);

		initView();

		initAD();
	}

	/**
	 * Reads the ad catalog for this screen from the local database, keyed by "1" and this class's
	 * simple name, and copies each ad's image URL and link into the two parallel lists before
	 * handing the image list to the carousel.
	 */
	private void initAD() {
		adType = "0";
		AdCatelog adCatelog = AdDB.queryAd(databaseHelper, "1", getClass().getSimpleName());

		// Clearing first keeps a repeated call from appending a second copy of every banner.
		imageUrls.clear();
		linkUrls.clear();
		List<Ad> list = adCatelog.getAdlist();
		// The page-click listener is attached only when at least one ad exists; with an empty list
		// the carousel still gets an empty image list but has no click handling.
		if (list.size() >= 1) {
			for (Ad ad : list) {
				imageUrls.add(ad.getXpicUrl());
				linkUrls.add(ad.getLink());
			}
			flashViewAD.setOnPageClickListener(new FlashViewListener() {

				@Override
				public void onClick(int position) {
					// imageUrls and linkUrls grow in step, so a non-empty image list means
					// linkUrls has an entry at every page position the carousel reports.
					if (imageUrls.size() > 0) {
						toBrowser(linkUrls.get(position));
					}
				}
			});
		}
		// Called whether or not any ads were found, so the carousel is always given the current,
		// possibly empty, list.
		flashViewAD.setImageUris(imageUrls);
	}

	/**
	 * Looks up the header, the four rows of tiles and their icons and labels, and sets mContext,
	 * which toBrowser later uses to start the browser. Only the LinearLayout containers receive
	 * the click listener; the ImageViews and TextViews are just looked up and stored.
	 */
	private void initView() {
		mContext = this;

		// One listener instance serves every tile; it tells tiles apart by view id in its switch.
		View.OnClickListener listener = new MyOnClickListener();

		flashViewAD = (FlashViewAD) findViewById(R.id.flash_view_AD);
		meLinearLayout = (LinearLayout) findViewById(R.id.home_page_me_linear);
		meLinearLayout.setOnClickListener(listener);
		messageLinearLayout = (LinearLayout) findViewById(R.id.home_page_message_linear);
		messageLinearLayout.setOnClickListener(listener);
		titleTextView = (TextView) findViewById(R.id.home_page_title_textView);

		// 第一排
		linearLayout_A1 = (LinearLayout) findViewById(R.id.first_row_left_linear);
		linearLayout_A1.setOnClickListener(listener);
		linearLayout_A2 = (LinearLayout) findViewById(R.id.first_row_middle_linear);
		linearLayout_A2.setOnClickListener(listener);
		linearLayout_A3 = (LinearLayout) findViewById(R.id.first_row_right_linear);
		linearLayout_A3.setOnClickListener(listener);
		imageView_A1 = (ImageView) findViewById(R.id.first_row_imageView_A1);
		imageView_A2 = (ImageView) findViewById(R.id.first_row_imageView_A2);
		imageView_A3 = (ImageView) findViewById(R.id.first_row_imageView_A3);
		textView_A1 = (TextView) findViewById(R.id.first_row_textView_A1);
		textView_A2 = (TextView) findViewById(R.id.first_row_textView_A2);
		textView_A3 = (TextView) findViewById(R.id.first_row_textView_A3);

		// 第二排
		linearLayout_B1 = (LinearLayout) findViewById(R.id.second_row_linear_B1);
		linearLayout_B1.setOnClickListener(listener);
		linearLayout_B2 = (LinearLayout) findViewById(R.id.second_row_linear_B2);
		linearLayout_B2.setOnClickListener(listener);
		linearLayout_B3 = (LinearLayout) findViewById(R.id.second_row_linear_B3);
		linearLayout_B3.setOnClickListener(listener);
		linearLayout_B4 = (LinearLayout) findViewById(R.id.second_row_linear_B4);
		linearLayout_B4.setOnClickListener(listener);
		linearLayout_B5 = (LinearLayout) findViewById(R.id.second_row_linear_B5);
		linearLayout_B5.setOnClickListener(listener);
		imageView_B1 = (ImageView) findViewById(R.id.second_row_imageView_B1);
		imageView_B2 = (ImageView) findViewById(R.id.second_row_imageView_B2);
		imageView_B3 = (ImageView) findViewById(R.id.second_row_imageView_B3);
		imageView_B4 = (ImageView) findViewById(R.id.second_row_imageView_B4);
		imageView_B5 = (ImageView) findViewById(R.id.second_row_imageView_B5);
		textView_B1 = (TextView) findViewById(R.id.second_row_textView_B1);
		textView_B2 = (TextView) findViewById(R.id.second_row_textView_B2);
		textView_B3 = (TextView) findViewById(R.id.second_row_textView_B3);
		textView_B4 = (TextView) findViewById(R.id.second_row_textView_B4);
		textView_B5 = (TextView) findViewById(R.id.second_row_textView_B5);

		// 第三排
		linearLayout_C1 = (LinearLayout) findViewById(R.id.third_row_linear_C1);
		linearLayout_C1.setOnClickListener(listener);
		linearLayout_C2 = (LinearLayout) findViewById(R.id.third_row_linear_C2);
		linearLayout_C2.setOnClickListener(listener);
		linearLayout_C3 = (LinearLayout) findViewById(R.id.third_row_linear_C3);
		linearLayout_C3.setOnClickListener(listener);
		third_row_linear_C8 = (LinearLayout) findViewById(R.id.third_row_linear_C8);
		// This tile sits in the third row's layout but is routed like the fourth-row brand tiles,
		// opening BrandServiceActivity with flag "jtct".
		third_row_linear_C8.setOnClickListener(listener);
		linearLayout_C4 = (LinearLayout) findViewById(R.id.third_row_linear_C4);
		linearLayout_C4.setOnClickListener(listener);
		linearLayout_C5 = (LinearLayout) findViewById(R.id.third_row_linear_C5);
		linearLayout_C5.setOnClickListener(listener);
		linearLayout_C6 = (LinearLayout) findViewById(R.id.third_row_linear_C6);
		linearLayout_C6.setOnClickListener(listener);
		imageView_C1 = (ImageView) findViewById(R.id.third_row_imageView_C1);
		imageView_C2 = (ImageView) findViewById(R.id.third_row_imageView_C2);
		imageView_C3 = (ImageView) findViewById(R.id.third_row_imageView_C3);
		imageView_C4 = (ImageView) findViewById(R.id.third_row_imageView_C4);
		imageView_C5 = (ImageView) findViewById(R.id.third_row_imageView_C5);
		imageView_C6 = (ImageView) findViewById(R.id.third_row_imageView_C6);
		textView_C = (TextView) findViewById(R.id.third_row_title_textView);
		textView_C1 = (TextView) findViewById(R.id.third_row_textView_C1);
		textView_C2 = (TextView) findViewById(R.id.third_row_textView_C2);
		textView_C3 = (TextView) findViewById(R.id.third_row_textView_C3);
		textView_C4 = (TextView) findViewById(R.id.third_row_textView_C4);
		textView_C5 = (TextView) findViewById(R.id.third_row_textView_C5);
		textView_C6 = (TextView) findViewById(R.id.third_row_textView_C6);

		// 四排
		linearLayout_D0 = (LinearLayout) findViewById(R.id.forth_row_all_linear);
		linearLayout_D0.setOnClickListener(listener);
		linearLayout_D1 = (LinearLayout) findViewById(R.id.forth_row_linear_D1);
		linearLayout_D1.setOnClickListener(listener);
		linearLayout_D2 = (LinearLayout) findViewById(R.id.forth_row_linear_D2);
		linearLayout_D2.setOnClickListener(listener);
		linearLayout_D3 = (LinearLayout) findViewById(R.id.forth_row_linear_D3);
		linearLayout_D3.setOnClickListener(listener);
		linearLayout_D4 = (LinearLayout) findViewById(R.id.forth_row_linear_D4);
		linearLayout_D4.setOnClickListener(listener);
		imageView_D1 = (ImageView) findViewById(R.id.forth_row_imageView_D1);
		imageView_D2 = (ImageView) findViewById(R.id.forth_row_imageView_D2);
		imageView_D3 = (ImageView) findViewById(R.id.forth_row_imageView_D3);
		imageView_D4 = (ImageView) findViewById(R.id.forth_row_imageView_D4);
		textView_D = (TextView) findViewById(R.id.forth_row_title_textView);
		textView_D0 = (TextView) findViewById(R.id.forth_row_all_textView);
		textView_D1 = (TextView) findViewById(R.id.forth_row_textView_D1);
		textView_D2 = (TextView) findViewById(R.id.forth_row_textView_D2);
		textView_D3 = (TextView) findViewById(R.id.forth_row_textView_D3);
		textView_D4 = (TextView) findViewById(R.id.forth_row_textView_D4);

		mContext = this;

	}

	/**
	 * Maps the id of the clicked view to a destination. Cases that only show a toast or open the
	 * feedback screen leave intent null, and so does any id with no matching case, so nothing
	 * further happens for them.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Stays null unless a case builds an Intent; the check after the switch depends on
			// this.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.home_page_me_linear:
				intent = new Intent(HomePageActivity.this, UserActivity.class);
				break;
			case R.id.home_page_message_linear:
				// The feedback library opens its own screen, so no Intent is built and the slide
				// transition below is not applied.
				FeedbackAPI.openFeedbackActivity();
				break;
			case R.id.first_row_left_linear:
				intent = new Intent(HomePageActivity.this, NewsListActivity.class);
				// NewsListActivity reads this "flag" extra to pick its starting tab: "city" gives
				// tab 0, "unit" tab 1, "county" tab 2.
				intent.putExtra("flag", "city");
				break;
			case R.id.first_row_middle_linear:
				intent = new Intent(HomePageActivity.this, NewsListActivity.class);
				intent.putExtra("flag", "unit");
				break;
			case R.id.first_row_right_linear:
				intent = new Intent(HomePageActivity.this, NewsListActivity.class);
				intent.putExtra("flag", "county");
				break;
			case R.id.second_row_linear_B1:
				intent = new Intent(HomePageActivity.this, BusNearbyActivity.class);
				break;
			case R.id.second_row_linear_B2:
				// The three web tiles each build an AccessCooperate with a display name, a URL and
				// a parameter string, and pass it to MyLifeWebViewActivity under the "access"
				// extra.
				AccessCooperate lldx = new AccessCooperate();
				lldx.setName("高速查询");
				lldx.setLink("http://app1.transit-portal.example/hbjt/web/lukuangchaxun.html");
				lldx.setParam("");

				intent = new Intent(HomePageActivity.this, MyLifeWebViewActivity.class);
				intent.putExtra("access", lldx);
				break;
			case R.id.second_row_linear_B3:
				AccessCooperate lcskb = new AccessCooperate();
				lcskb.setName("列车时刻查询");
				lcskb.setLink("http://huoche.911cha.com/");
				lcskb.setParam("");

				intent = new Intent(HomePageActivity.this, MyLifeWebViewActivity.class);
				intent.putExtra("access", lcskb);

				break;
			case R.id.second_row_linear_B4:
				AccessCooperate jchb = new AccessCooperate();
				jchb.setName("机场航班");
				jchb.setLink("http://m.veryzhun.com/flight/?token=YOUR_TOKEN&from=singlemessage&isappinstalled=0");
				// Unlike the other two web tiles, this one passes a non-empty parameter string
				// along with its link.
				jchb.setParam("LAT=lat,LNG=lon");
				intent = new Intent(HomePageActivity.this, MyLifeWebViewActivity.class);
				intent.putExtra("access", jchb);
				break;
			case R.id.second_row_linear_B5:
				intent = new Intent(HomePageActivity.this, BicycleNearbyStopActivity.class);
				break;
			case R.id.third_row_linear_C1:
				intent = new Intent(HomePageActivity.this, CustonBusActivity.class);
				break;
			case R.id.third_row_linear_C2:
				// Tiles with no destination yet show an "under construction" toast and leave
				// intent null.
				Toast.makeText(HomePageActivity.this, "正在建设中...", Toast.LENGTH_SHORT).show();
				break;
			case R.id.third_row_linear_C3:// 旅游景点资讯
				intent = new Intent(HomePageActivity.this, TravelMainActivity.class);
				break;
			case R.id.third_row_linear_C4:
				intent = new Intent(HomePageActivity.this, CustomSpecialActivity.class);
				break;
			case R.id.third_row_linear_C5:
				intent = new Intent(HomePageActivity.this, DrivingSchoolActivity.class);
				break;
			case R.id.third_row_linear_C6:
				Toast.makeText(HomePageActivity.this, "正在建设中...", Toast.LENGTH_SHORT).show();
				break;
			case R.id.forth_row_all_linear:
				Toast.makeText(HomePageActivity.this, "正在建设中...", Toast.LENGTH_SHORT).show();
				break;
			case R.id.forth_row_linear_D1:
				// The four brand-service tiles share BrandServiceActivity and differ only in the
				// "flag" extra.
				intent = new Intent(HomePageActivity.this, BrandServiceActivity.class);
				intent.putExtra("flag", "rlxy");
				break;
			case R.id.forth_row_linear_D2:
				intent = new Intent(HomePageActivity.this, BrandServiceActivity.class);
				intent.putExtra("flag", "gjqx");
				break;
			case R.id.third_row_linear_C8:
				intent = new Intent(HomePageActivity.this, BrandServiceActivity.class);
				intent.putExtra("flag", "jtct");
				break;
			case R.id.forth_row_linear_D4:
				intent = new Intent(HomePageActivity.this, BrandServiceActivity.class);
				intent.putExtra("flag", "mysw");
				break;
			}
			// Every Intent built above is started here with the same slide/alpha transition;
			// overridePendingTransition must follow startActivity to affect that launch.
			if (intent != null) {
				startActivity(intent);
				overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
			}
		}
	}

	/**
	 * 开启浏览器
	 */
	public void toBrowser(String url) {
		// Hands the URL to whatever app handles ACTION_VIEW for it; it is started through
		// mContext, so initView must have run first.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// First press: set the flag, prompt the user to press again to exit, and schedule a reset;
		// a second press while the flag is still true exits.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			// The reset runs on the Timer's background thread after 2000 ms, which opens the
			// two-second window for the exiting press.
			timer.schedule(task, 2000);
		} else {
			// Exit goes through AppManager first, then this activity is finished.
			AppManager.getAppManager().AppExit(this);
			finish();
		}
	}

}
