package com.pelbevo.stub;

/**
 * Part of the server replacement: the user endpoints (quser/web captcha, register, login, password, points, user info; manage notices and my-life entries).
 */
final class UserRoutes {

    private UserRoutes() {
    }

    static void register() {
    }
}
