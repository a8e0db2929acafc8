/*
 * Holds the network error messages shown to users as static strings, loaded once from app
 * resources, plus a lookup from error code to message. NetResponseListener reads these fields when
 * it alerts on a failed request, so init must run first or the alerts carry null text.
 */
package com.pelbevo.core.net;

import android.content.Context;

import com.calmefen.hdbus.R;

import java.util.HashMap;
import java.util.Map;

public class NetError {

    public static String JSON_ERROR;

    public static String NET_DISABLED;
    
    public static String NOT_CONN_SERVICE;

    public static String NET_TIMEOUT;

    public static String NET_ERROR;

    public static Map<String, String> map = new HashMap<String, String>() {};

    public static void init(Context context) {
        // JSON_ERROR serves as the loaded flag: once it is set, later calls keep the first values.
        if (JSON_ERROR == null) {
            JSON_ERROR = context.getResources().getString(R.string.json_exception);
            NET_DISABLED = context.getResources().getString(R.string.net_disabled);
            NOT_CONN_SERVICE = context.getResources().getString(R.string.not_conn_service);
            NET_TIMEOUT = context.getResources().getString(R.string.net_timeout);
            NET_ERROR = context.getResources().getString(R.string.net_error);
        }
    }

    public static String getError(String code) {
        // A code absent from map gets a fixed fallback message instead of null.
        return map.containsKey(code) ? map.get(code) : "未知错误！";
    }
}
