package com.pelbevo.stub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Part of the server replacement: the favourites endpoints (quser/web/*Collect.do, bus//live/favorites.do).
 */
final class CollectRoutes {

    /** Each phone's favourites, as addCollect.do posts them; login.do answers them. */
    static final Map<String, JSONArray> FAVOURITES = new HashMap<String, JSONArray>();

    private CollectRoutes() {
    }

    static void register() {
    }
}
