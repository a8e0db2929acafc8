/*
 * Shows three news categories as swipeable pages with a row of tab labels and a cursor image that
 * slides under the selected tab. onCreate builds the fragment list first, because InitImage uses
 * its size to place the cursor and InitTextView makes one tab per fragment. The "flag" extra picks
 * the starting page, and moveImage, called directly at start and then from the page-change
 * listener, animates the cursor.
 */
package com.pelbevo.hdbus.ui;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevo.core.widget.CustomViewPager;
import com.pelbevo.hdbus.fragment.CityAffairsFragment;
import com.pelbevo.hdbus.fragment.CountyAffairsFragment;
import com.pelbevo.hdbus.fragment.UnitAffairsFragment;
import com.pelbevo.wbus.adapter.NewsPagerAdapter;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.calmefen.hdbus.R;

import java.util.ArrayList;

public class NewsListActivity extends FragmentActivity {
	private CustomViewPager mPager;// 页卡内容

	private ArrayList<Fragment> fragmentList;
	private ImageView image;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private int currIndex = 0;// 当前页卡编号

	private TextView titleText;
	private ImageView backImage;
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newslist);

		fragmentList = new ArrayList<Fragment>();
		// The string given to each fragment becomes the tab label that InitTextView reads from
		// BaseFragment.titleName.
		fragmentList.add(new CityAffairsFragment("市局机关"));
		fragmentList.add(new UnitAffairsFragment("局属单位"));
		fragmentList.add(new CountyAffairsFragment("县局机关"));

		InitImage();
		InitTextView();
		mPager = (CustomViewPager) findViewById(R.id.viewpager);

		mPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(), fragmentList));

		flag = getIntent().getStringExtra("flag");
		// The start page is set before the page-change listener is attached, so moveImage is
		// called here by hand; any flag other than the three known values starts on tab 0.
		if (flag.equals("city")) {
			mPager.setCurrentItem(0);
			moveImage(0);
		} else if (flag.equals("unit")) {
			mPager.setCurrentItem(1);
			moveImage(1);
		} else if (flag.equals("county")) {
			mPager.setCurrentItem(2);
			moveImage(2);
		} else {
			mPager.setCurrentItem(0);
			moveImage(0);
		}

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
		mPager.setOffscreenPageLimit(1);
		mPager.setScanScroll(true);// 设置viewpger是否可以滑动

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("政务法规");

	}

	/**
	 * 头标点击监听
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page this way still fires onPageSelected, so the cursor moves with it.
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 动态产生导航条
	 */
	public void InitTextView() {
		LinearLayout tabBox = (LinearLayout) findViewById(R.id.tab_box);
		for (int i = 0; i < fragmentList.size(); i++) {
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 on each label splits the tab row evenly, one equal share per fragment.
			layoutParam.weight = 1;

			TextView textView = new TextView(this);
			textView.setTextSize(18);
			BaseFragment fragment = ((BaseFragment) fragmentList.get(i));
			String tabName = fragment.titleName;
			textView.setText(tabName);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.system_black_text));
			textView.setOnClickListener(new txListener(i));
			textView.setLayoutParams(layoutParam);
			tabBox.addView(textView);
		}
	}

	/**
	 * 初始化动画
	 */
	public void InitImage() {
		backImage = (ImageView) findViewById(R.id.titleBack);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		image = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cusor_schedule).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		int tabNum = fragmentList.size();
		if (tabNum > 0) {
			// Centers the cursor within the first tab. Example: screen 1080 px, 3 tabs, cursor 120
			// px gives (360 - 120) / 2 = 120; integer division drops any odd pixel.
			offset = ((screenW / tabNum) - bmpW) / 2;
		}
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 移动动画
	 */
	private void moveImage(int position) {
		// One tab width in pixels, offset on both sides plus the cursor; with the numbers above,
		// 120 * 2 + 120 = 360 = 1080 / 3.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		// Animates from the old tab's x to the new one's, for example 0 to 720 when moving from
		// tab 0 to tab 2; currIndex is read before it is updated on the next line.
		Animation animation = new TranslateAnimation(currIndex * one, position * one, 0, 0);
		currIndex = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(200);
		image.startAnimation(animation);
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageSelected(int arg0) {
			moveImage(arg0);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}
