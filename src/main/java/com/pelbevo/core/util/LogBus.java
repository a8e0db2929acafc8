/*
 * Wraps android.util.Log: every tag gets the TAG prefix, and two static flags decide whether
 * output is written.
 */
package com.pelbevo.core.util;

import android.util.Log;

/**
 * LogBus 打印日志
 */

public final class LogBus {

    /**
     * While true, every level is written. When false, v, i and d still write if WBDBG_MODULE is
     * set and Log.isLoggable allows the tag.
     */
    static boolean WBUSDBG = true;

    static boolean WBDBG_MODULE = false;

    /**
     * 设置log打印标识
     */
    public static final String TAG = "WbusInfo*";

    private LogBus() {
    }

    private static String combineTag(String tag) {
        // For example, tag "Map" becomes "WbusInfo*Map".
        return TAG + tag;
    }

    public static void v(String tag, String msg) {
        // isLoggable is checked against the unprefixed tag, while the message is written under the
        // prefixed one.
        boolean moduleLoggable = WBDBG_MODULE && Log.isLoggable(tag, Log.VERBOSE);

        if (WBUSDBG || moduleLoggable)
            Log.v(combineTag(tag), msg);
    }

    public static void i(String tag, String msg) {
        boolean moduleLoggable = WBDBG_MODULE && Log.isLoggable(tag, Log.INFO);

        if (WBUSDBG || moduleLoggable)
            Log.i(combineTag(tag), msg);
    }

    public static void d(String tag, String msg) {
        boolean moduleLoggable = WBDBG_MODULE && Log.isLoggable(tag, Log.DEBUG);

        if (WBUSDBG || moduleLoggable)
            Log.d(combineTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        // Warnings and errors ignore WBDBG_MODULE and depend only on WBUSDBG.
        if (WBUSDBG)
            Log.w(combineTag(tag), msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (WBUSDBG)
            Log.w(combineTag(tag), msg, tr);
    }

    public static void e(String tag, String msg) {
        if (WBUSDBG)
            Log.e(combineTag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable error) {
        if (WBUSDBG)
            Log.e(combineTag(tag), msg, error);
    }
}
