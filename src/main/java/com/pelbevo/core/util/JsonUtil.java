/*
 * Converts between app models and JSON: a User to and from a flat JSON string, a saved
 * life-service JSON string to an AccessCooperate list by handing it to ParseJSON.parse_access, and
 * a Map to a JSONObject. Parse failures are logged and turned into an empty or partly filled
 * result, never thrown to the caller.
 */
package com.pelbevo.core.util;

import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON转换工具
 */
public class JsonUtil {

	private static final String TAG = "JsonUtil";

	/**
	 * 用户对象转JSON字符串
	 */
	public static String setUserData(User user) {
		JSONObject json = new JSONObject();
		// A null user gives the text of an empty JSONObject, not null.
		if (user == null) {
			return json.toString();
		}
		try {
			// JSONObject.put removes the key when the value is null, so null fields are absent
			// from the output.
			json.put("userId", user.getUserId());
			json.put("userName", user.getUserName());
			json.put("phone", user.getPhone());
			json.put("password", user.getPassword());
			json.put("address", user.getAddress());
			json.put("headImagePath", user.getHeadImagePath());
			json.put("score", user.getScore());
			json.put("signDate", user.getSignDate());
			json.put("session", user.getSession());
		} catch (JSONException e) {
			// A failing put stops at that field, and the object holding the fields added so far is
			// still returned.
			LogBus.e(TAG, "setUserData: " + e.getMessage());
		}
		return json.toString();
	}

	/**
	 * JSON字符串转用户对象；没有保存的用户(空串)时返回各字段为""的用户
	 */
	public static User getUserData(String data) {
		User user = new User();
		if (ValidateUtils.isEmpty(data)) {
			return user;
		}
		try {
			JSONObject json = new JSONObject(data);
			// optString and optInt return a default instead of throwing, so a missing key leaves
			// that field at the default; only malformed JSON reaches the catch.
			user.setUserId(json.optString("userId"));
			user.setUserName(json.optString("userName"));
			user.setPhone(json.optString("phone"));
			user.setPassword(json.optString("password"));
			user.setAddress(json.optString("address"));
			user.setHeadImagePath(json.optString("headImagePath"));
			user.setScore(json.optInt("score"));
			user.setSignDate(json.optString("signDate"));
			user.setSession(json.optString("session"));
		} catch (JSONException e) {
			// On malformed JSON the new User is returned without any field set from the input.
			LogBus.e(TAG, "getUserData: " + e.getMessage());
		}
		return user;
	}

	/**
	 * 保存的生活服务数据 {"findList":[...]} 转列表
	 */
	public static List<AccessCooperate> getLifeDateList(String data) {
		try {
			// Malformed text makes the JSONObject constructor throw, and the caller then gets an
			// empty list instead of an exception.
			return ParseJSON.parse_access(new JSONObject(data));
		} catch (JSONException e) {
			LogBus.e(TAG, "getLifeDateList: " + e.getMessage());
			return new ArrayList<AccessCooperate>();
		}
	}

	/**
	 * Map转JSONObject，嵌套的Map、List、数组一并转换
	 */
	public static JSONObject map2json(Map<String, Object> map) {
		// A null map gives an empty object rather than reaching the constructor.
		if (map == null) {
			return new JSONObject();
		}
		return new JSONObject(map);
	}
}
