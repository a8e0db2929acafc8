package com.pelbevo.stub;

/**
 * Part of the server replacement: the custom-bus endpoints (newjson/*, the custom-bus payment orders).
 */
final class CbusRoutes {

    private CbusRoutes() {
    }

    static void register() {
    }
}
