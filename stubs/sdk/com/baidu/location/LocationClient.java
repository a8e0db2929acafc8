package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.MKSearch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK LocationClient: a device with one position. start() and
 * requestLocation() deliver on the main looper, while started, a BDLocation at the position the
 * system property "hdbus.location" names ("lat,lng"), else the centre of "/city.json" on the
 * classpath, else 30.575,114.28. Its address is the city's name and the nearest place's address,
 * its city the city's name. Started with a scan span of 1000 ms or more, it also gives a fix every span.
 */
public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private boolean pending;
	private int span;
	private final Runnable timed = new Runnable() {
		@Override
		public void run() {
			deliver();
			handler.postDelayed(this, span);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		span = option.scanSpan;
	}

	public void start() {
		if (!started) {
			started = true;
			deliver();
			if (span >= 1000) {
				handler.postDelayed(timed, span);
			}
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			deliver();
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(timed);
	}

	/** One fix per posted delivery, however many calls asked for it meanwhile. */
	private void deliver() {
		if (pending) {
			return;
		}
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(locate());
					}
				}
			}
		});
	}

	private static BDLocation locate() {
		BDLocation location = new BDLocation();
		location.latitude = 30.575;
		location.longitude = 114.28;
		JSONObject c = MKSearch.city();
		if (c != null && c.optJSONObject("center") != null) {
			location.latitude = c.optJSONObject("center").optDouble("lat", location.latitude);
			location.longitude = c.optJSONObject("center").optDouble("lng", location.longitude);
		}
		String setting = System.getProperty("hdbus.location");
		if (setting != null && setting.contains(",")) {
			location.latitude = Double.parseDouble(setting.split(",")[0].trim());
			location.longitude = Double.parseDouble(setting.split(",")[1].trim());
		}
		if (c != null) {
			location.city = c.optString("cityName");
			JSONArray places = c.optJSONArray("places");
			double best = Double.MAX_VALUE;
			for (int i = 0; places != null && i < places.length(); i++) {
				JSONObject place = places.optJSONObject(i);
				double dLat = place.optDouble("lat") - location.latitude;
				double dLng = (place.optDouble("lng") - location.longitude) * Math.cos(Math.toRadians(location.latitude));
				if (dLat * dLat + dLng * dLng < best) {
					best = dLat * dLat + dLng * dLng;
					location.addrStr = location.city + place.optString("address");
				}
			}
		}
		return location;
	}
}
