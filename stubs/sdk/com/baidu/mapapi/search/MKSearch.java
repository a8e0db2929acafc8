/*
 * Answers every search from the "/city.json" resource on the classpath rather than from Baidu's
 * online service, and posts each answer to the listener on the main looper; the city names and the
 * manager given to init are never read.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for the Baidu map SDK v2 MKSearch. Answers from the city data file "/city.json" on the
 * classpath (stops, lines, places; the city argument is not used, there is one city), computed
 * from coordinates, and delivered to the listener on the main looper. Error 0 = found,
 * 100 = no result (also when the data file is missing).
 * <ul>
 * <li>POI search: lines whose name or number is the keyword (no point, like a line POI), then
 * places and stops whose name holds it.</li>
 * <li>Reverse geocode: the nearest place.</li>
 * <li>Bus line search by line id (or name): the line's course, one step per stop.</li>
 * <li>Transit search: for every line with a stop within 1000 m of the start and a later stop
 * within 1000 m of the end, a plan walk, ride, walk (walking 1.2 m/s, bus 5.5 m/s), quickest
 * first.</li>
 * <li>Walking search: straight from start to end at 1.2 m/s.</li>
 * </ul>
 */
public class MKSearch {
	private static final int TYPE_POI_LIST = 11;
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final double WALK_SPEED = 1.2;
	private static final double BUS_SPEED = 5.5;
	private static final double WALK_REACH = 1000;
	private static JSONObject city;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	public void poiSearchInCity(String cityName, String key) {
		final ArrayList<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
		JSONObject c = city();
		if (c != null && key != null && key.length() > 0) {
			JSONArray lines = c.optJSONArray("lines");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.optJSONObject(i);
				if (key.equals(line.optString("name")) || key.equals(line.optString("no"))) {
					JSONArray ids = line.optJSONArray("stops");
					String first = stop(ids.optString(0)).optString("name");
					String last = stop(ids.optString(ids.length() - 1)).optString("name");
					list.add(poi(line.optString("id"), line.optString("name") + "(" + first + "-" + last + ")",
							null, null));
				}
			}
			JSONArray places = c.optJSONArray("places");
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.optJSONObject(i);
				if (place.optString("name").contains(key)) {
					list.add(poi(place.optString("name"), place.optString("name"), place.optString("address"),
							point(place)));
				}
			}
			JSONArray stops = c.optJSONArray("stops");
			for (int i = 0; i < stops.length(); i++) {
				JSONObject stop = stops.optJSONObject(i);
				if (stop.optString("name").contains(key) && !named(list, stop.optString("name"))) {
					list.add(poi(stop.optString("id"), stop.optString("name"), linesThrough(stop.optString("id")),
							point(stop)));
				}
			}
		}
		final int error = list.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(error == 0 ? new MKPoiResult(list) : null, TYPE_POI_LIST, error);
			}
		});
	}

	/**
	 * Unlike the real reverse geocode, which returns a street address, this returns only the
	 * nearest listed place, however far away it is.
	 */
	public void reverseGeocode(GeoPoint pt) {
		JSONObject c = city();
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		JSONArray places = c == null ? new JSONArray() : c.optJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			double d = DistanceUtil.getDistance(pt, point(places.optJSONObject(i)));
			if (d < best) {
				best = d;
				nearest = places.optJSONObject(i);
			}
		}
		final MKAddrInfo info = nearest == null ? null : new MKAddrInfo();
		if (info != null) {
			info.poiList = new ArrayList<MKPoiInfo>();
			info.poiList.add(poi(nearest.optString("name"), nearest.optString("name"),
					nearest.optString("address"), point(nearest)));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, info == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
	}

	public void busLineSearch(String cityName, String uid) {
		JSONObject c = city();
		JSONObject found = null;
		JSONArray lines = c == null ? new JSONArray() : c.optJSONArray("lines");
		for (int i = 0; i < lines.length() && found == null; i++) {
			if (lines.optJSONObject(i).optString("id").equals(uid)) {
				found = lines.optJSONObject(i);
			}
		}
		for (int i = 0; i < lines.length() && found == null; i++) {
			if (lines.optJSONObject(i).optString("name").equals(uid)) {
				found = lines.optJSONObject(i);
			}
		}
		MKBusLineResult result = null;
		if (found != null && found.optJSONArray("stops").length() > 0) {
			JSONArray ids = found.optJSONArray("stops");
			List<MKStep> steps = new ArrayList<MKStep>();
			int distance = 0;
			for (int i = 0; i < ids.length(); i++) {
				JSONObject stop = stop(ids.optString(i));
				steps.add(new MKStep(point(stop), stop.optString("name")));
				if (i > 0) {
					distance += DistanceUtil.getDistance(steps.get(i - 1).getPoint(), steps.get(i).getPoint());
				}
			}
			result = new MKBusLineResult(new MKRoute(MKRoute.ROUTE_TYPE_BUS_LINE, steps.get(0).getPoint(),
					steps.get(steps.size() - 1).getPoint(), steps, distance));
		}
		final MKBusLineResult answer = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetBusDetailResult(answer, answer == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
	}

	/**
	 * Unlike the real transit search, every plan here rides a single line with no transfer, and
	 * each line gives at most one plan.
	 */
	public void transitSearch(String cityName, MKPlanNode start, MKPlanNode end) {
		JSONObject c = city();
		final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
		JSONArray lines = c == null || start.pt == null || end.pt == null ? new JSONArray() : c.optJSONArray("lines");
		for (int l = 0; l < lines.length(); l++) {
			JSONObject line = lines.optJSONObject(l);
			JSONArray ids = line.optJSONArray("stops");
			// ride[k]: distance along the line from its first stop to stop k
			double[] ride = new double[ids.length()];
			for (int k = 1; k < ids.length(); k++) {
				ride[k] = ride[k - 1] + DistanceUtil.getDistance(point(stop(ids.optString(k - 1))),
						point(stop(ids.optString(k))));
			}
			int on = -1, off = -1;
			double bestTime = Double.MAX_VALUE;
			for (int i = 0; i < ids.length(); i++) {
				double walkOn = DistanceUtil.getDistance(start.pt, point(stop(ids.optString(i))));
				for (int j = i + 1; j < ids.length() && walkOn <= WALK_REACH; j++) {
					double walkOff = DistanceUtil.getDistance(point(stop(ids.optString(j))), end.pt);
					double time = (walkOn + walkOff) / WALK_SPEED + (ride[j] - ride[i]) / BUS_SPEED;
					if (walkOff <= WALK_REACH && time < bestTime) {
						bestTime = time;
						on = i;
						off = j;
					}
				}
			}
			if (on >= 0) {
				JSONObject onStop = stop(ids.optString(on));
				JSONObject offStop = stop(ids.optString(off));
				MKRoute walkOn = walk(start.pt, point(onStop), onStop.optString("name"));
				MKRoute walkOff = walk(point(offStop), end.pt, "终点");
				int rideDistance = (int) (ride[off] - ride[on]);
				MKLine ridden = new MKLine(line.optString("name"),
						poi(onStop.optString("id"), onStop.optString("name"), null, point(onStop)),
						poi(offStop.optString("id"), offStop.optString("name"), null, point(offStop)),
						off - on, rideDistance);
				List<MKRoute> routes = new ArrayList<MKRoute>();
				routes.add(walkOn);
				routes.add(walkOff);
				plans.add(new MKTransitRoutePlan(routes, Collections.singletonList(ridden),
						walkOn.getDistance() + rideDistance + walkOff.getDistance(), (int) bestTime));
			}
		}
		Collections.sort(plans, new Comparator<MKTransitRoutePlan>() {
			@Override
			public int compare(MKTransitRoutePlan a, MKTransitRoutePlan b) {
				return a.getTime() - b.getTime();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(plans.isEmpty() ? null : new MKTransitRouteResult(plans),
						plans.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
	}

	/**
	 * Unlike the real walking search, which follows streets, this returns one straight walk from
	 * start to end; both city arguments are ignored.
	 */
	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKWalkingRouteResult result = null;
		if (start.pt != null && end.pt != null) {
			MKRoute route = walk(start.pt, end.pt, "终点");
			result = new MKWalkingRouteResult(Collections.singletonList(new MKRoutePlan(
					Collections.singletonList(route), route.getDistance(),
					(int) (route.getDistance() / WALK_SPEED))));
		}
		final MKWalkingRouteResult answer = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(answer, answer == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
	}

	/** A straight walk with one step, e.g. "步行320米到达中山公园". */
	private static MKRoute walk(GeoPoint from, GeoPoint to, String toName) {
		int distance = (int) DistanceUtil.getDistance(from, to);
		List<MKStep> steps = new ArrayList<MKStep>();
		steps.add(new MKStep(from, "步行" + distance + "米到达" + toName));
		return new MKRoute(MKRoute.ROUTE_TYPE_WALKING, from, to, steps, distance);
	}

	private static MKPoiInfo poi(String uid, String name, String address, GeoPoint pt) {
		MKPoiInfo info = new MKPoiInfo();
		info.uid = uid;
		info.name = name;
		info.address = address;
		info.pt = pt;
		return info;
	}

	private static boolean named(List<MKPoiInfo> list, String name) {
		for (MKPoiInfo info : list) {
			if (name.equals(info.name)) {
				return true;
			}
		}
		return false;
	}

	/** The names of the lines that stop at a stop, e.g. "1路;2路". */
	private static String linesThrough(String stopId) {
		List<String> names = new ArrayList<String>();
		JSONArray lines = city().optJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONArray ids = lines.optJSONObject(i).optJSONArray("stops");
			for (int k = 0; k < ids.length(); k++) {
				String name = lines.optJSONObject(i).optString("name");
				if (ids.optString(k).equals(stopId) && !names.contains(name)) {
					names.add(name);
				}
			}
		}
		return TextUtils.join(";", names);
	}

	private static JSONObject stop(String id) {
		JSONArray stops = city().optJSONArray("stops");
		for (int i = 0; i < stops.length(); i++) {
			if (stops.optJSONObject(i).optString("id").equals(id)) {
				return stops.optJSONObject(i);
			}
		}
		return new JSONObject();
	}

	private static GeoPoint point(JSONObject o) {
		return new GeoPoint((int) (o.optDouble("lat", 0) * 1E6), (int) (o.optDouble("lng", 0) * 1E6));
	}

	/** The city's data file, which the location stand-in reads too. */
	public static synchronized JSONObject city() {
		if (city == null) {
			InputStream in = MKSearch.class.getResourceAsStream("/city.json");
			if (in == null) {
				return null;
			}
			try {
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				city = new JSONObject(scanner.hasNext() ? scanner.next() : "");
			} catch (JSONException e) {
				return null;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return city;
	}
}
