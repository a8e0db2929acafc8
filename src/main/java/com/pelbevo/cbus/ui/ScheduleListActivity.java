/*
 * Shows a three-page swipeable schedule screen whose tab headers and sliding cursor image follow
 * the current page. onCreate builds the fragment list first, because InitImage uses its size to
 * center the cursor under the first tab and InitTextView adds one header per fragment. Tapping a
 * header or swiping moves the pager, and MyOnPageChangeListener then slides the cursor from the
 * old tab to the new one.
 */
package com.pelbevo.cbus.ui;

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

import com.pelbevo.cbus.adapter.SchedulePagerAdapter;
import com.pelbevo.wbus.fragment.BaseFragment;
import com.calmefen.hdbus.R;

import java.util.ArrayList;

/*---------------------班次时刻表--------------------------*/
public class ScheduleListActivity extends FragmentActivity{
	private ViewPager mPager;//页卡内容
	private ArrayList<Fragment> fragmentList;//Fragment列表
	private ImageView image;//动画图片
	private ImageView backImage;//返回按钮
	/**
	 * Left margin that centers the cursor inside one tab's width; InitImage computes it.
	 */
	private int offset=0;//动画图片偏移量
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_content_box);
		fragmentList=new ArrayList<Fragment>();
		fragmentList.add(new ScheduleListFragment("已开线路"));
		fragmentList.add(new FutureLineListFragment("新线招募"));
		fragmentList.add(new WorkerLineListFragment("职工线路"));
		// Must come after the fragments are added and before the page listener is created, since
		// that listener reads offset and bmpW when it is constructed.
		InitImage();
		InitTextView();
		mPager = (ViewPager)findViewById(R.id.viewpager);
		mPager.setAdapter(new SchedulePagerAdapter(getSupportFragmentManager(),fragmentList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 初始化头标
	 */
	public void InitTextView(){
		LinearLayout TabBox=(LinearLayout) findViewById(R.id.tab_box);
		for(int i=0;i<fragmentList.size();i++){
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
			// Equal weights give every header the same share of the row, matching the cursor step
			// of screen width divided by tab count.
			layoutParam.weight=1.0f;
			TextView textView=new TextView(this);
			textView.setTextSize(18);
			// Every fragment in fragmentList must be a BaseFragment, or this cast throws.
			BaseFragment fragment=(BaseFragment) fragmentList.get(i);
			String tabName=fragment.titleName;
			textView.setText(tabName);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.system_black_text));
			textView.setOnClickListener(new txListener(i));
			textView.setLayoutParams(layoutParam);
			TabBox.addView(textView);
		}
	}

	
	
	/**
	 * 初始化动画
	 */
	public void InitImage(){
		backImage=(ImageView) findViewById(R.id.titleBack);
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		image=(ImageView)findViewById(R.id.cursor);
		bmpW=BitmapFactory.decodeResource(getResources(),R.drawable.cusor_schedule).getWidth();//获取图片宽度
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int tabNum=fragmentList.size();
		if(tabNum>0){
			// For a 1080 px screen, 3 tabs and a 60 px cursor: ((1080/3)-60)/2 = 150. With no
			// tabs, offset stays 0.
			offset=((screenW/tabNum)-bmpW)/2;
		}
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);//设置动画初始位置
	}
	
	/**
	 * 头标点击监听
	 */
	public class txListener implements View.OnClickListener{
		private int index=0;
		public txListener(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
		
	}
	/**
	 * 头标滑动监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// With one = 360 from the InitImage example, going from page 0 to page 2 slides the
			// cursor from 0 to 720 px.
			Animation animation = new TranslateAnimation(currIndex*one,one*arg0, 0, 0);//偏移动画
			currIndex = arg0;//获取当前页卡编号
			// Keeps the cursor at its end position, because the next animation starts from
			// currIndex*one rather than from the view's laid-out place.
			animation.setFillAfter(true);
			animation.setDuration(200);
			image.startAnimation(animation);//滑动动画
		}
		/**
		 * Step between tab positions: two margins plus the cursor width, which equals
		 * screenW/tabNum up to integer rounding; fixed when the listener is created.
		 */
		private int one=offset*2+bmpW;
	}
	
	/**
	 * 退出activity动画
	 */
	@Override
	public void finish(){
		super.finish();
		// Applies the custom exit transition after any finish, including the one triggered by the
		// back image.
		overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
	}
}
