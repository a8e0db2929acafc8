package com.pelbevo.stub;

import static com.pelbevo.stub.StubServer.ok;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the favourites endpoints (quser/web/*Collect.do, bus//live/favorites.do).
 */
final class CollectRoutes {

    /** Each phone's favourites, as addCollect.do posts them; login.do answers them. */
    static final Map<String, JSONArray> FAVOURITES = new HashMap<String, JSONArray>();

    private CollectRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("/quser/web/addCollect.do", CollectRoutes::save);
        StubServer.ROUTES.put("/quser/web/updateCollect.do", CollectRoutes::save);
        StubServer.ROUTES.put("/quser/web/deleteAllCollect.do", CollectRoutes::delete);
        StubServer.ROUTES.put("/quser/web/getCollect.do", CollectRoutes::list);
        StubServer.ROUTES.put("/bus/live/favorites.do", CollectRoutes::live);
    }

    /** The favourites a JSON request carries: {"head":…,"info":{"data":[…]}}. */
    private static JSONArray posted(StubServer.Request request) throws Exception {
        if (request.body == null || request.body.optJSONObject("info") == null
                || request.body.getJSONObject("info").optJSONArray("data") == null) {
            throw new IllegalArgumentException("no info.data");
        }
        return request.body.getJSONObject("info").getJSONArray("data");
    }

    /** The index of the phone's favourite with this line, stop and city, -1 when it has none. */
    private static int find(JSONArray favourites, JSONObject favourite) throws Exception {
        for (int i = 0; i < favourites.length(); i++) {
            JSONObject held = favourites.getJSONObject(i);
            if (held.optString("lineId").equals(favourite.optString("lineId"))
                    && held.optString("stopId").equals(favourite.optString("stopId"))
                    && held.optString("cityCode").equals(favourite.optString("cityCode"))) {
                return i;
            }
        }
        return -1;
    }

    /** addCollect.do and updateCollect.do: each posted favourite is added, or its keys replace the held ones. */
    private static JSONObject save(StubServer.Request request) throws Exception {
        JSONArray data;
        try {
            data = posted(request);
        } catch (IllegalArgumentException e) {
            return StubServer.fail("参数错误");
        }
        synchronized (FAVOURITES) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject favourite = data.getJSONObject(i);
                String phone = favourite.optString("phone");
                if (phone.isEmpty() || "0".equals(phone)) {
                    return StubServer.fail("用户未登录");
                }
                JSONArray favourites = FAVOURITES.computeIfAbsent(phone, p -> new JSONArray());
                int at = find(favourites, favourite);
                if (at < 0) {
                    favourites.put(new JSONObject(favourite.toString()));
                } else {
                    for (Iterator<String> keys = favourite.keys(); keys.hasNext();) {
                        String key = keys.next();
                        favourites.getJSONObject(at).put(key, favourite.get(key));
                    }
                }
            }
        }
        return ok("");
    }

    /** deleteAllCollect.do: removes each posted favourite of its phone. */
    private static JSONObject delete(StubServer.Request request) throws Exception {
        JSONArray data;
        try {
            data = posted(request);
        } catch (IllegalArgumentException e) {
            return StubServer.fail("参数错误");
        }
        synchronized (FAVOURITES) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject favourite = data.getJSONObject(i);
                JSONArray favourites = FAVOURITES.get(favourite.optString("phone"));
                int at = favourites == null ? -1 : find(favourites, favourite);
                if (at >= 0) {
                    favourites.remove(at);
                }
            }
        }
        return ok("");
    }

    /** getCollect.do: the phone's favourites in the city. */
    private static JSONObject list(StubServer.Request request) throws Exception {
        JSONArray found = new JSONArray();
        synchronized (FAVOURITES) {
            JSONArray favourites = FAVOURITES.get(request.get("phone"));
            for (int i = 0; favourites != null && i < favourites.length(); i++) {
                if (favourites.getJSONObject(i).optString("cityCode").equals(request.get("cityCode"))) {
                    found.put(new JSONObject(favourites.getJSONObject(i).toString()));
                }
            }
        }
        return ok(found);
    }

    /**
     * bus/live/favorites.do: for each posted {lineId, stopId}, the stop's order on the line (o) and how far
     * the nearest bus coming is (n): stops away, 0 there, -1 on its way from the stop before, -2 none coming,
     * -3 an unknown line or stop.
     */
    private static JSONObject live(StubServer.Request request) throws Exception {
        JSONArray asked = new JSONArray(request.get("favorites").isEmpty() ? "[]" : request.get("favorites"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String lineId = asked.getJSONObject(i).optString("lineId");
            String stopId = asked.getJSONObject(i).optString("stopId");
            JSONObject line = BusRoutes.line(lineId);
            int order = 0;
            for (int j = 0; line != null && order == 0 && j < line.getJSONArray("stops").length(); j++) {
                if (line.getJSONArray("stops").getString(j).equals(stopId)) {
                    order = j + 1;
                }
            }
            int away = order == 0 ? -3 : BusRoutes.away(line, order);
            data.put(new JSONObject().put("l", lineId).put("i", stopId).put("n", away).put("o", order));
        }
        return ok(data);
    }
}
