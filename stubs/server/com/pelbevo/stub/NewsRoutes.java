package com.pelbevo.stub;

/**
 * Part of the server replacement: the news and brand-service lists and the driving-school list.
 */
final class NewsRoutes {

    private NewsRoutes() {
    }

    static void register() {
    }
}
