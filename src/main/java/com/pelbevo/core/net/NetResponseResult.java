/*
 * Turns a server reply string into a result object. resultCode decides success, the data member is
 * kept according to its JSON type, and every other top-level key is copied into dataExt. Instances
 * come from getResponse, which NetRequest calls while parsing; NetResponseListener then reads
 * isSuccess and getError to choose its callback.
 */
package com.pelbevo.core.net;

import com.pelbevo.core.util.LogBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetResponseResult {

    private static final String TAG = "NetResponseResult";

    private boolean isSuccess = false;

    private String error;

    private String flag;

    private String jsonStr;

    private JSONObject dataJSONObject;

    private JSONArray dataJSONArray;

    private String dataString;

    private Map<String, Object> dataExt = new HashMap<String, Object>();

    public static NetResponseResult getResponse(String json) throws JSONException {
        NetResponseResult resp = new NetResponseResult();
        resp.jsonStr = json;
        LogBus.e(TAG, "response the json data = "+json);
        // Invalid JSON throws here, and the exception passes to the caller.
        JSONObject jsonObject = new JSONObject(json);
        resp.flag = jsonObject.optString("resultCode");
        // optString turns numbers into text, so both "resultCode":"1" and "resultCode":1 count as
        // success, while a missing code gives an empty string and failure.
        if ("1".equals(resp.flag)) {
            resp.isSuccess = true;
            // Only an object, array or string is kept; a number, boolean or null data value leaves
            // all three data fields null.
            if (jsonObject.has("data")) {
                Object obj = jsonObject.get("data");
                if (obj instanceof JSONObject) {
                    resp.dataJSONObject = (JSONObject) obj;
                } else if (obj instanceof JSONArray) {
                    resp.dataJSONArray = (JSONArray) obj;
                } else if (obj instanceof String) {
                    resp.dataString = (String) obj;
                }
            }
        } else {
            // optString gives an empty string, not null, when resultDes is missing, so getError's
            // fallback text applies only to successful results.
            resp.error = jsonObject.optString("resultDes");
        }
        Iterator<String> iterator = jsonObject.keys();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            // Copied whether or not the call succeeded.
            if (!key.equals("resultCode") && !key.equals("resultDes") && !key.equals("data")) {
                resp.dataExt.put(key, jsonObject.get(key));
            }
        }
        return resp;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getError() {
        return error == null ? "unknown exception!" : error;
    }

    public String getFlag() {
        return flag;
    }

    public JSONObject getDataJSONObject() {
        return dataJSONObject;
    }

    public JSONArray getDataJSONArray() {
        return dataJSONArray;
    }

    public String getDataString() {
        return dataString;
    }

    public Map<String, Object> getDataExt() {
        return dataExt;
    }

}
