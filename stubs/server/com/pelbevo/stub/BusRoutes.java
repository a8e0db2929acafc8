package com.pelbevo.stub;

import static com.pelbevo.stub.StubServer.city;
import static com.pelbevo.stub.StubServer.ok;
import static com.pelbevo.stub.StubServer.stop;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the real-time bus endpoints (bus/enc live buses, nearby, stop,
 * transfer, favourites' stops-away), computed from the city's lines and the time of day: a bus
 * leaves the first stop every {@link #HEADWAY} minutes between the first and last times and takes
 * {@link #MINUTES_PER_STOP} minutes from stop to stop.
 */
final class BusRoutes {

    static final int HEADWAY = 6;
    static final int MINUTES_PER_STOP = 2;

    /** Stands in for the clock in tests; null is the time of day. */
    static LocalTime now;

    private BusRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("/bus/enc/", BusRoutes::live);
    }

    static JSONObject line(String id) throws Exception {
        JSONArray lines = city().getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.getJSONObject(i).getString("id").equals(id)) {
                return lines.getJSONObject(i);
            }
        }
        return null;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * The buses on a line now, each "carId|lineId|order|arrived|jingdu|weidu": order is the stop
     * (1-based) the bus is at (arrived 1) or has left towards the next (arrived 0).
     */
    static List<String> buses(JSONObject line) throws Exception {
        LocalTime time = now == null ? LocalTime.now() : now;
        double minute = time.getHour() * 60 + time.getMinute() + time.getSecond() / 60.0;
        JSONArray ids = line.getJSONArray("stops");
        int run = (ids.length() - 1) * MINUTES_PER_STOP;
        List<String> buses = new ArrayList<String>();
        for (int start = minutes(line.getString("first")); start <= minutes(line.getString("last")); start += HEADWAY) {
            double progress = (minute - start) / MINUTES_PER_STOP;
            if (minute < start || minute >= start + run) {
                continue;
            }
            int index = (int) progress;
            double part = progress - index;
            int arrived = part < 0.25 ? 1 : 0;
            JSONObject from = stop(ids.getString(index));
            JSONObject to = stop(ids.getString(Math.min(index + 1, ids.length() - 1)));
            double lng = from.getDouble("lng") + (to.getDouble("lng") - from.getDouble("lng")) * part;
            double lat = from.getDouble("lat") + (to.getDouble("lat") - from.getDouble("lat")) * part;
            buses.add(0, "B" + line.getString("id") + "-" + start + "|" + line.getString("id") + "|" + (index + 1)
                    + "|" + arrived + "|" + lng + "|" + lat);
        }
        return buses;
    }

    /**
     * How many stops before the stop at this order (1-based) the nearest bus coming towards it is,
     * 0 when one is there, -1 when none comes.
     */
    static int stopsAway(JSONObject line, int order) throws Exception {
        int best = -1;
        for (String bus : buses(line)) {
            String[] parts = bus.split("\\|");
            int away = order - Integer.parseInt(parts[2]);
            if (away == 0 && "0".equals(parts[3])) {
                continue;
            }
            if (away >= 0 && (best < 0 || away < best)) {
                best = away;
            }
        }
        return best;
    }

    /** bus/enc/&lt;token&gt;: the token carries only what the form repeats, so the form's lineId is read. */
    private static JSONObject live(StubServer.Request request) throws Exception {
        JSONObject line = line(request.get("lineId"));
        if (line == null) {
            return StubServer.fail("没有该线路");
        }
        JSONObject data = new JSONObject().put("bus", BusLiveCodec.encodeBus(new JSONArray(buses(line)).toString()));
        JSONArray stops = new JSONArray();
        JSONArray ids = line.getJSONArray("stops");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject stop = stop(ids.getString(i));
            stops.put(new JSONObject().put("i", stop.getString("id")).put("n", stop.getString("name"))
                    .put("j", stop.getDouble("lng")).put("w", stop.getDouble("lat")).put("m", ""));
        }
        return ok(data.put("stops", stops));
    }
}
