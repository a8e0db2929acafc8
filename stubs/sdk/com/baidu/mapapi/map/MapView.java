package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK v2 MapView. No tiles: a plain view that keeps its centre, zoom
 * and overlays, draws the overlays' points on a blank ground, shows popups as child views, moves
 * its centre on a drag (then onMapMoveFinish) and hands a tap to the overlays. Scale: at zoom z
 * one pixel is 360 / (256 * 2^z) degrees.
 */
public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MKMapViewListener listener;
	private GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
	}

	void moveTo(GeoPoint pt, float zoom) {
		if (pt != null) {
			center = pt;
		}
		this.zoom = zoom;
		refresh();
	}

	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, zoom));
	}

	float toX(GeoPoint pt) {
		return (float) (getWidth() / 2.0
				+ (pt.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / degreesPerPixel());
	}

	float toY(GeoPoint pt) {
		return (float) (getHeight() / 2.0
				- (pt.getLatitudeE6() - center.getLatitudeE6()) / 1E6 / degreesPerPixel());
	}

	GeoPoint fromPixels(float x, float y) {
		double dpp = degreesPerPixel();
		return new GeoPoint((int) (center.getLatitudeE6() - (y - getHeight() / 2.0) * dpp * 1E6),
				(int) (center.getLongitudeE6() + (x - getWidth() / 2.0) * dpp * 1E6));
	}

	void showPopup(PopupOverlay pop, View view, GeoPoint pt, int yOffset) {
		addView(view, new PopupParams(pop, pt, yOffset));
	}

	static class PopupParams extends LayoutParams {
		final PopupOverlay pop;
		final GeoPoint pt;
		final int yOffset;

		PopupParams(PopupOverlay pop, GeoPoint pt, int yOffset) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.pop = pop;
			this.pt = pt;
			this.yOffset = yOffset;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			PopupParams lp = (PopupParams) child.getLayoutParams();
			int x = (int) toX(lp.pt) - child.getMeasuredWidth() / 2;
			int y = (int) toY(lp.pt) - lp.yOffset - child.getMeasuredHeight();
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging || Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > slop) {
				dragging = true;
				center = fromPixels(getWidth() / 2f - (event.getX() - lastX),
						getHeight() / 2f - (event.getY() - lastY));
				lastX = event.getX();
				lastY = event.getY();
				refresh();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				if (listener != null) {
					listener.onMapMoveFinish();
				}
			} else {
				tap(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** A tap on a popup that did not take it goes to its listener, else to the overlays, top first. */
	private void tap(float x, float y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				PopupOverlay pop = ((PopupParams) child.getLayoutParams()).pop;
				if (pop.listener != null) {
					pop.listener.onClickedPopup(0);
				}
				return;
			}
		}
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tapAt(x, y, this)) {
				return;
			}
		}
	}
}
