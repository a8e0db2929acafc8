package org.android.agoo.net.mtop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the agoo (Umeng push transport) MtopResponseHelper: parses a JSON envelope
 * {"retCode": "SUCCESS" or an error code, "data": {...}}; success is retCode "SUCCESS", data is
 * the "data" member's JSON text. Text that is not a JSON object throws.
 */
public class MtopResponseHelper {

	public static Result parse(String response) throws JSONException {
		JSONObject envelope = new JSONObject(response);
		Result result = new Result();
		result.retCode = envelope.optString("retCode");
		result.success = "SUCCESS".equals(result.retCode);
		result.data = envelope.has("data") ? envelope.get("data").toString() : null;
		return result;
	}
}
