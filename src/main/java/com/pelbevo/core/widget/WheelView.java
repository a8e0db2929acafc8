/*
 * A vertical picker that draws its strings around the centred item mSelected, shifted by mOffset
 * during a drag. Each move adds the finger's travel to mOffset and moves the selection by one item
 * whenever the offset passes half a row; on release a tap picks the tapped row, the offset resets
 * and the listener receives the selected text. Drawing shrinks and fades text by its distance from
 * the centre line.
 */
package com.pelbevo.core.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滚轮选择器：上下拖动或点击选择一项，居中的一项为选中项，松手时回调onSelect。
 */
public class WheelView extends View {

	/** 可见行数(选中行上下各两行) */
	private static final int VISIBLE_ITEMS = 5;

	private List<String> mData = new ArrayList<String>();
	/**
	 * Index of the centred item, kept within the data range by setSelected and the touch handling.
	 */
	private int mSelected;
	/** 拖动中选中行相对中心的偏移 */
	private float mOffset;
	private float mItemHeight;
	private float mDownY;
	private float mLastY;
	private boolean mMoved;
	private int mTouchSlop;
	private Paint mPaint;
	private Paint mLinePaint;
	private onSelectListener mListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Each row is 40 dp tall.
		mItemHeight = 40 * density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.parseColor("#0091ff"));
		mLinePaint.setStrokeWidth(density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setData(List<String> data) {
		// The list is copied, so later changes to the caller's list do not reach the view; the
		// selection returns to the first item.
		mData = new ArrayList<String>(data);
		mSelected = 0;
		mOffset = 0;
		invalidate();
	}

	/**
	 * 选中第index项(超出范围时取最近的一项)
	 */
	public void setSelected(int index) {
		// With an empty list the clamp gives 0.
		mSelected = Math.max(0, Math.min(index, mData.size() - 1));
		mOffset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Preferred height is five rows, 200 dp, limited by the parent's spec.
		int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		float density = getResources().getDisplayMetrics().density;
		// Runs from -3 to 3, one row past each visible edge, so rows sliding in during a drag are
		// drawn too.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = centerY + i * mItemHeight + mOffset;
			// 离中心越远字越小越淡
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (mItemHeight * 3));
			mPaint.setTextSize((14 + 6 * scale) * density);
			// Only the centre row is highlighted, and only while the drag offset is under half a
			// row.
			mPaint.setColor(i == 0 && Math.abs(mOffset) < mItemHeight / 2 ? Color.parseColor("#0091ff")
					: Color.GRAY);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(mData.get(index), centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
		// 选中框上下两条线
		canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
		canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data the default View handling is used, so ACTION_UP never reads from an empty
		// list.
		if (mData.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mLastY = mDownY;
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// mMoved is set once the finger has gone past the touch slop from the down point and
			// stays set for the rest of the gesture.
			if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// 偏移超过半行则换到相邻一项
			while (mOffset > mItemHeight / 2 && mSelected > 0) {
				mSelected--;
				// Subtracting a row keeps the drawn position continuous, e.g. with 40 px rows an
				// offset of 25 becomes -15 at the previous item.
				mOffset -= mItemHeight;
			}
			while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
				mSelected++;
				mOffset += mItemHeight;
			}
			// At the first or last item the loops stop, and this clamp keeps the wheel from being
			// dragged more than half a row past the end.
			mOffset = Math.max(-mItemHeight / 2, Math.min(mOffset, mItemHeight / 2));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				// 点击上下的行直接选中
				int delta = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
				// The tap's distance from the centre in rows, rounded, moves the selection, e.g. a
				// tap 1.6 rows below centre selects two items later, clamped to the list.
				mSelected = Math.max(0, Math.min(mSelected + delta, mData.size() - 1));
			}
			mOffset = 0;
			invalidate();
			if (mListener != null) {
				// The listener is called on every release, even when the selection did not change.
				mListener.onSelect(mData.get(mSelected));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel only clears the offset and does not notify the listener.
			mOffset = 0;
			invalidate();
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	/**
	 * 选中回调
	 */
	public interface onSelectListener {
		void onSelect(String text);
	}
}
