package com.pelbevo.stub;

/**
 * Part of the server replacement: the travel endpoints (lxs/json/*).
 */
final class TravelRoutes {

    private TravelRoutes() {
    }

    static void register() {
    }
}
