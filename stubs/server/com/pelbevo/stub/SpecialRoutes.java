package com.pelbevo.stub;

/**
 * Part of the server replacement: the charter endpoints (dzzcjson/*, the charter payment orders).
 */
final class SpecialRoutes {

    private SpecialRoutes() {
    }

    static void register() {
    }
}
