package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK v2 ItemizedOverlay: a list of points drawn with one marker. A tap
 * on a marker calls onTap(index); a tap elsewhere calls onTap(point, mapView).
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final MapView map;
	private final ArrayList<Item> items = new ArrayList<Item>();
	/** Route overlays also join their points with a line. */
	boolean joined;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.marker = defaultMarker;
		this.map = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void updateItem(Item item) {
		map.invalidate();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public ArrayList<Item> getAllItem() {
		return items;
	}

	public void removeAll() {
		items.clear();
	}

	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : items) {
			min = Math.min(min, item.getPoint().getLatitudeE6());
			max = Math.max(max, item.getPoint().getLatitudeE6());
		}
		return items.isEmpty() ? 0 : max - min;
	}

	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : items) {
			min = Math.min(min, item.getPoint().getLongitudeE6());
			max = Math.max(max, item.getPoint().getLongitudeE6());
		}
		return items.isEmpty() ? 0 : max - min;
	}

	/** The middle of the items' bounds, or null when there are none. */
	public GeoPoint getCenter() {
		if (items.isEmpty()) {
			return null;
		}
		int lat = items.get(0).getPoint().getLatitudeE6();
		int lng = items.get(0).getPoint().getLongitudeE6();
		int minLat = lat, maxLat = lat, minLng = lng, maxLng = lng;
		for (Item item : items) {
			minLat = Math.min(minLat, item.getPoint().getLatitudeE6());
			maxLat = Math.max(maxLat, item.getPoint().getLatitudeE6());
			minLng = Math.min(minLng, item.getPoint().getLongitudeE6());
			maxLng = Math.max(maxLng, item.getPoint().getLongitudeE6());
		}
		return new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView, Paint paint) {
		paint.setColor(0xFF3385FF);
		paint.setStrokeWidth(6);
		for (int i = 0; i < items.size(); i++) {
			float x = mapView.toX(items.get(i).getPoint()), y = mapView.toY(items.get(i).getPoint());
			if (joined && i > 0) {
				canvas.drawLine(mapView.toX(items.get(i - 1).getPoint()),
						mapView.toY(items.get(i - 1).getPoint()), x, y, paint);
			}
			if (marker == null) {
				canvas.drawCircle(x, y, 8, paint);
			} else {
				int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
				marker.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
				marker.draw(canvas);
			}
		}
	}

	@Override
	boolean tapAt(float x, float y, MapView mapView) {
		for (int i = items.size() - 1; i >= 0; i--) {
			float ix = mapView.toX(items.get(i).getPoint()), iy = mapView.toY(items.get(i).getPoint());
			int w = marker == null ? 48 : Math.max(marker.getIntrinsicWidth(), 24);
			int h = marker == null ? 24 : Math.max(marker.getIntrinsicHeight(), 24);
			boolean hit = marker == null ? Math.abs(x - ix) <= w / 2 && Math.abs(y - iy) <= h
					: Math.abs(x - ix) <= w / 2 && y <= iy && y >= iy - h;
			if (hit && onTap(i)) {
				return true;
			}
		}
		return onTap(mapView.fromPixels(x, y), mapView);
	}
}
