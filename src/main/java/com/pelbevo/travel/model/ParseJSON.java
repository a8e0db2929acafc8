/*
 * Converts server JSON into travel model objects: single objects for a line, a stop and an order,
 * and arrays into lists of ads and travel entries. Nearly every field is read with optString, so a
 * missing key becomes an empty string rather than an error. Exceptions come only from getJSONArray
 * and getJSONObject, which throw JSONException when the key or element is absent or of the wrong
 * type.
 */
package com.pelbevo.travel.model;

import com.pelbevo.wbus.model.Ad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON {
	
	/**
	 * No line here throws JSONException, because only optString is used. A missing field yields an
	 * empty string; for example, no "price" key gives shipsPrice "".
	 */
	public static TravelLineInfo parserCruiseLineInfo(JSONObject data) throws JSONException{
		TravelLineInfo t = new TravelLineInfo();
		t.setCruiseLineId(data.optString("id"));
		t.setCommentNum(data.optString("totalComment"));
		t.setDownShipsAddress(data.optString("logoutWharfName"));
		t.setGoShipsAddress(data.optString("loginWharfName"));
		t.setShipName(data.optString("cruisesName"));
		t.setShipsPrice(data.optString("price"));
		t.setStartShipsTime(data.optString("openTime"));
		t.setPriceDes(data.optString("priceDes"));
		t.setScheduling(data.optString("scheduling"));
		return t;
	}

	public static TravelStopInfo parserCruiseStopInfo(JSONObject data) throws JSONException{
		TravelStopInfo t = new TravelStopInfo();
		t.setCruiseStopId(data.optString("id"));
		t.setDes(data.optString("des"));
		// Unlike the other fields, imageList is required: a missing or non-array value throws
		// JSONException and aborts the whole parse.
		JSONArray array = data.getJSONArray("imageList");
		String[] s = new String[array.length()];
		for(int i = 0; i<array.length();i++){
			// The cast assumes every element is a JSON string; a numeric element would throw
			// ClassCastException rather than JSONException.
			s[i] = (String) array.get(i);
		}
		t.setImageList(s);
		t.setStopName(data.optString("name"));
		return t;
	}
	
	/**
	 * Builds one Ad per array element, in order. An empty array gives an empty list, and an
	 * element that is not an object makes getJSONObject throw.
	 */
	public static ArrayList<Ad> parserMainInfoAD(JSONArray array) throws JSONException{
		ArrayList<Ad> list = new ArrayList<Ad>();
		for (int i = 0; i < array.length(); i++)
		{
			Ad ad = new Ad();
			JSONObject object;
			object = array.getJSONObject(i);
			ad.setAdId(object.optString("id"));
			ad.setLink(object.optString("url"));
			ad.setXpicUrl(object.optString("image"));	
			list.add(ad);
		}
		return list;
	}

	public static ArrayList<TravelInfo> parserMainInfoTravel(JSONArray array) throws JSONException{
		ArrayList<TravelInfo> list = new ArrayList<TravelInfo>();
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject object = array.getJSONObject(i);
			TravelInfo travelInfo = new TravelInfo();
			travelInfo.setId(object.optString("id"));
			travelInfo.setName(object.optString("name"));
			travelInfo.setImage(object.optString("image"));
			list.add(travelInfo);
		}
		return list;
	}
	
	/**
	 * Maps server keys to differently named setters, for example "num" to ticket count,
	 * "backPrice" to refund price and "applyTime" to refund date. All values stay as strings.
	 */
	public static TravelOrderInfo parserCruiseOrderInfo(JSONObject data) throws JSONException{
		TravelOrderInfo t = new TravelOrderInfo();
		t.setOrderID(data.optString("id"));
		t.setLineName(data.optString("lineName"));
		t.setTicketNum(data.optString("num"));
		t.setStartDate(data.optString("orderDate"));
		t.setTotalPrice(data.optString("price"));
		t.setSinglePrice(data.optString("singlePrice"));
		t.setOrderState(data.optString("status"));
		t.setTicketerName(data.optString("ticketerName"));
		t.setTicketerPhone(data.optString("ticketerPhone"));
		t.setRefundPrice(data.optString("backPrice"));
		t.setRefundDate(data.optString("applyTime"));
		return t;
	}


}
