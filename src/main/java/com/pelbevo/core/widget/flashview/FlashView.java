package com.pelbevo.core.widget.flashview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calmefen.hdbus.R;
import com.pelbevo.core.widget.XNewsListView;

/**
 * 带标题的轮播图：在FlashViewAD的基础上，底部显示当前页的标题；
 * 放在XNewsListView中时，横向滑动不让列表抢走触摸事件。
 */
public class FlashView extends FlashViewAD {

	private TextView mTitleView;
	private List<String> mTitleList = new ArrayList<String>();
	private XNewsListView mParentView;
	private float mDownX;
	private float mDownY;

	public FlashView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.layout_slideshow);
		mTitleView = (TextView) findViewById(R.id.title);
	}

	public void setTitleList(List<String> titleList) {
		mTitleList = new ArrayList<String>(titleList);
		onPageChanged(mViewPager.getCurrentItem());
	}

	public void setParentView(XNewsListView parentView) {
		mParentView = parentView;
	}

	@Override
	protected void onPageChanged(int position) {
		mTitleView.setText(position < mTitleList.size() ? mTitleList.get(position) : "");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mParentView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
					mParentView.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mParentView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
