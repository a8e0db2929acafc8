package com.pelbevo.stub;

import static com.pelbevo.stub.StubServer.city;
import static com.pelbevo.stub.StubServer.ok;
import static com.pelbevo.stub.StubServer.stop;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the real-time bus endpoints (bus/enc live buses, nearby, stop,
 * transfer, favourites' stops-away), computed from the city's lines and the time of day: a bus
 * leaves the first stop every {@link #HEADWAY} minutes between the first and last times and takes
 * {@link #MINUTES_PER_STOP} minutes from stop to stop.
 */
public final class BusRoutes {

    static final int HEADWAY = 6;
    static final int MINUTES_PER_STOP = 2;

    /** Stands in for the clock in tests; null is the time of day. */
    public static LocalTime now;

    private BusRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("/bus/enc/", BusRoutes::live);
        StubServer.ROUTES.put("/bus/nearby.do", BusRoutes::nearby);
        StubServer.ROUTES.put("/bus/stop.do", BusRoutes::stopLines);
        StubServer.ROUTES.put("/bus/transfer.do", BusRoutes::transfer);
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
     * (1-based) the bus is at (arrived 1) or is on its way to (arrived 0), as BusLineDetailAdapter
     * draws them.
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
            buses.add(0, "B" + line.getString("id") + "-" + start + "|" + line.getString("id") + "|" + (index + 2 - arrived)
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
            // a bus on its way to a stop has that stop still ahead of it, and the one it left behind it
            int moving = "0".equals(parts[3]) ? 1 : 0;
            int away = order - Integer.parseInt(parts[2]) + moving;
            if (away >= moving && (best < 0 || away < best)) {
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

    /** Stops within this many metres of the posted point are near. */
    static final int NEAR = 1000;

    /**
     * Stops-away as the app's lists show it: -2 no bus coming (未发车), 0 one is there (已到), -1 one
     * is on its way to it from the stop before (将至), else the stops-away count.
     */
    static int away(JSONObject line, int order) throws Exception {
        int away = stopsAway(line, order);
        for (String bus : buses(line)) {
            String[] parts = bus.split("\\|");
            if (away == 1 && Integer.parseInt(parts[2]) == order && "0".equals(parts[3])) {
                return -1;
            }
        }
        return away < 0 ? -2 : away;
    }

    private static double metres(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.toRadians(lat1) - Math.toRadians(lat2);
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        return 2 * 6378137 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2)));
    }

    /** The 1-based order of the stop on the line where a bus goes on from it, 0 if none does. */
    private static int orderOn(JSONObject line, String stopId) throws Exception {
        JSONArray ids = line.getJSONArray("stops");
        for (int i = 0; i < ids.length() - 1; i++) {
            if (ids.getString(i).equals(stopId)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String nextName(JSONObject line, int order) throws Exception {
        return stop(line.getJSONArray("stops").getString(order)).getString("name");
    }

    /** The lines through a stop, one row per line number: {n, i0, n0, d0, i1, n1, d1} (0 up, 1 down). */
    private static JSONArray linesThrough(String stopId) throws Exception {
        Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
        JSONArray lines = city().getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            int order = orderOn(line, stopId);
            if (order == 0) {
                continue;
            }
            JSONObject row = rows.get(line.getString("no"));
            if (row == null) {
                row = new JSONObject().put("n", line.getString("name"));
                rows.put(line.getString("no"), row);
            }
            int d = line.getInt("direction");
            row.put("i" + d, line.getString("id")).put("n" + d, nextName(line, order)).put("d" + d, away(line, order));
        }
        return new JSONArray(rows.values());
    }

    /**
     * bus/nearby.do: the stops within {@link #NEAR} m of (jingdu, weidu), nearest first, each
     * {i, n, j, w, lines[], favorites[]}; the posted favourites ([{l, s}]) each add {i, n, m, d, o}
     * to their stop, which is listed also when farther.
     */
    private static JSONObject nearby(StubServer.Request request) throws Exception {
        double lng = Double.parseDouble(request.get("jingdu"));
        double lat = Double.parseDouble(request.get("weidu"));
        Map<String, JSONArray> favourites = new LinkedHashMap<String, JSONArray>();
        if (!request.get("favorites").isEmpty()) {
            JSONArray posted = new JSONArray(request.get("favorites"));
            for (int i = 0; i < posted.length(); i++) {
                JSONObject line = line(posted.getJSONObject(i).optString("l"));
                String stopId = posted.getJSONObject(i).optString("s");
                int order = line == null ? 0 : orderOn(line, stopId);
                if (order == 0 || stop(stopId) == null) {
                    continue;
                }
                if (!favourites.containsKey(stopId)) {
                    favourites.put(stopId, new JSONArray());
                }
                favourites.get(stopId).put(new JSONObject().put("i", line.getString("id")).put("n", line.getString("name"))
                        .put("m", nextName(line, order)).put("d", away(line, order)).put("o", order));
            }
        }
        List<JSONObject> near = new ArrayList<JSONObject>();
        JSONArray stops = city().getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            JSONObject stop = stops.getJSONObject(i);
            if (metres(lng, lat, stop.getDouble("lng"), stop.getDouble("lat")) <= NEAR
                    || favourites.containsKey(stop.getString("id"))) {
                near.add(stop);
            }
        }
        near.sort((a, b) -> Double.compare(metres(lng, lat, a.optDouble("lng"), a.optDouble("lat")),
                metres(lng, lat, b.optDouble("lng"), b.optDouble("lat"))));
        JSONArray data = new JSONArray();
        for (JSONObject stop : near) {
            String id = stop.getString("id");
            data.put(new JSONObject().put("i", id).put("n", stop.getString("name")).put("j", stop.getDouble("lng"))
                    .put("w", stop.getDouble("lat")).put("lines", linesThrough(id))
                    .put("favorites", favourites.containsKey(id) ? favourites.get(id) : new JSONArray()));
        }
        return ok(data);
    }

    /** bus/stop.do: the lines through stopId with next stop and stops-away each way. */
    private static JSONObject stopLines(StubServer.Request request) throws Exception {
        if (stop(request.get("stopId")) == null) {
            return StubServer.fail("没有该站点");
        }
        return ok(linesThrough(request.get("stopId")));
    }

    /** bus/transfer.do: the lines that go from cur to dest, each {i, o, d, n, m} (o: cur's order on the line). */
    private static JSONObject transfer(StubServer.Request request) throws Exception {
        String cur = request.get("cur");
        String dest = request.get("dest");
        JSONArray data = new JSONArray();
        JSONArray lines = city().getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            int order = orderOn(line, cur);
            JSONArray ids = line.getJSONArray("stops");
            for (int k = order; order > 0 && k < ids.length(); k++) {
                if (ids.getString(k).equals(dest)) {
                    data.put(new JSONObject().put("i", line.getString("id")).put("o", order)
                            .put("d", away(line, order)).put("n", line.getString("name")).put("m", nextName(line, order)));
                    break;
                }
            }
        }
        return ok(data);
    }
}
