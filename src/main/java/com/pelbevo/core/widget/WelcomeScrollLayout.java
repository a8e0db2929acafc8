/*
 * A horizontal pager: onMeasure gives every child the full width, onLayout puts child i at i
 * widths, and scrollX chooses the visible page. Touches are intercepted once a drag goes mainly
 * sideways past the touch slop; onTouchEvent then follows the finger between the first and last
 * page and on release picks a page by fling velocity or nearest position. snapToScreen starts the
 * Scroller, mScrollTask steps it each animation frame, and mCurScreen and the listener change as
 * soon as the target page changes.
 */
package com.pelbevo.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pelbevo.wbus.listener.OnViewChangeListener;

/**
 * 横向分页布局：子视图各占一屏，左右滑动翻页，松手后用Scroller滑到最近的一页，页码变化时回调OnViewChange。
 */
public class WelcomeScrollLayout extends ViewGroup {

	/** 快速滑动翻页的速度阈值(像素/秒) */
	private static final int SNAP_VELOCITY = 600;

	/**
	 * Drives the snap animation; only mScrollTask advances it, as computeScroll is not overridden.
	 */
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Page shown or being snapped to, kept within 0..childCount-1 by setCurrentIndex and
	 * snapToScreen.
	 */
	private int mCurScreen;
	/**
	 * X of the previous touch event, used to work out each move's scroll step.
	 */
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;
	/**
	 * True from the point a drag is taken over until the finger lifts or the gesture is cancelled;
	 * onLayout does not re-align the page while it is set.
	 */
	private boolean mIsBeingDragged;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public WelcomeScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	/**
	 * 直接显示第index页(不回调)
	 */
	public void setCurrentIndex(int index) {
		// The clamp gives 0 when there are no children. Before layout getWidth is 0, so onLayout
		// repeats the scroll once the width is known.
		mCurScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children are forced to exactly this view's width but keep the parent's height spec; this
		// view's height is the tallest child, resolved against that spec.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width, e.g. with width 1080 the third child
			// spans 2160 to 3240.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// 尺寸确定后对齐当前页(setCurrentIndex可能在布局前调用)
		if (!mIsBeingDragged && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * 翻页动画，每帧推进一次
	 */
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the animation has finished, which ends the
			// reposting.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	/**
	 * 滑到手指松开处最近的一页
	 */
	private void snapToDestination() {
		int width = getWidth();
		// Adding half a width before dividing rounds to the nearest page, e.g. width 1000 and
		// scrollX 1600 gives (1600+500)/1000 = 2.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Duration is twice the distance in pixels, capped at 600 ms, e.g. a 200 px move takes
			// 400 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
			// Removing any pending task first keeps a single animation loop running.
			removeCallbacks(mScrollTask);
			postOnAnimation(mScrollTask);
		}
		// The listener fires as soon as the target page changes, before the animation ends, and
		// never for setCurrentIndex.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastMotionX = mDownX;
			// 动画未结束时按下直接接管
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// A drag starts only when sideways travel exceeds both the touch slop and the vertical
			// travel, so vertical gestures stay with the children.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mIsBeingDragged = true;
				// Resetting the last X here makes the first scroll step start at the takeover
				// point instead of jumping by the slop distance.
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the children and sends it to
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is obtained lazily for each gesture and recycled on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// Touching during a snap ends the animation; the view stays at its current scroll
				// position and the drag continues from there.
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mIsBeingDragged = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive step and scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不超出第一页和最后一页
			int maxScroll = (getChildCount() - 1) * getWidth();
			int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// After computeCurrentVelocity(1000) the velocity is in pixels per second; a rightward
			// fling faster than 600 goes to the previous page, a leftward one to the next.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Slow releases, and flings past the first or last page, snap to the nearest page
				// instead.
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		// Always consumes the event so the gesture's later events keep arriving here.
		return true;
	}
}
