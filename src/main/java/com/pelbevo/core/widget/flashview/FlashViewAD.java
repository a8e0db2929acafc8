package com.pelbevo.core.widget.flashview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.calmefen.hdbus.R;

/**
 * 广告轮播图(无标题)：网络图片由ImageLoaderTools加载，每3秒自动翻页，底部圆点指示当前页，
 * 点击图片以页码(从0起)回调FlashViewListener。
 */
public class FlashViewAD extends FrameLayout {

	/** 自动翻页间隔 */
	private static final int DELAY = 3000;

	protected ViewPager mViewPager;
	private LinearLayout mDotLayout;
	private List<String> mImageUris = new ArrayList<String>();
	private FlashViewListener mListener;

	private final Runnable mAutoScroll = new Runnable() {
		@Override
		public void run() {
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageUris.size(), true);
			startAutoScroll();
		}
	};

	public FlashViewAD(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.layout_slideshow_ad);
	}

	protected FlashViewAD(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mDotLayout = (LinearLayout) findViewById(R.id.linearlayout);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
				onPageChanged(position);
			}
		});
	}

	public void setOnPageClickListener(FlashViewListener listener) {
		mListener = listener;
	}

	/**
	 * 设置图片地址并从第一页开始显示；列表为空时显示一张默认图
	 */
	public void setImageUris(List<String> imageUris) {
		if (mViewPager.getAdapter() != null && mImageUris.equals(imageUris)) {
			return;
		}
		mImageUris = new ArrayList<String>(imageUris);
		mDotLayout.removeAllViews();
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mImageUris.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.page_indicator_bg);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			mDotLayout.addView(dot, lp);
		}
		mViewPager.setAdapter(new ImagePagerAdapter());
		selectDot(0);
		onPageChanged(0);
		startAutoScroll();
	}

	/**
	 * 当前页变化(子类显示标题)
	 */
	protected void onPageChanged(int position) {
	}

	private void selectDot(int position) {
		// 当前页的圆点为disabled状态(page_indicator_bg)
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			mDotLayout.getChildAt(i).setEnabled(i != position);
		}
	}

	private void startAutoScroll() {
		removeCallbacks(mAutoScroll);
		if (mImageUris.size() > 1) {
			postDelayed(mAutoScroll, DELAY);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停自动翻页
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mAutoScroll);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startAutoScroll();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoScroll);
		super.onDetachedFromWindow();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Math.max(mImageUris.size(), 1);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			NetworkImageView imageView = new NetworkImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoaderTools.getInstance(getContext()).displayImage(
					mImageUris.isEmpty() ? "" : mImageUris.get(position), imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null && position < mImageUris.size()) {
						mListener.onClick(position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
