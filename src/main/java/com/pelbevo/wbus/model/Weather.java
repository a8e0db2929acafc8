/*
 * Weather holds one city's weather: air quality, current temperature, city name, a suggestion
 * text, a list of Forecase entries and yesterday's data left as a raw JSONObject.
 */
package com.pelbevo.wbus.model;

import java.util.List;

import org.json.JSONObject;

/* *
 * 文件名Weather.java的解释：天气Model类
 */
public class Weather {

	private String aqi;// 空气质量
	private String currentWenDu;// 当前温度
	private String cityName;// 返回天气所属城市
	private String suggestStr;// 建议
	/**
	 * Stays null until setList is called, so callers must check it before iterating.
	 */
	private List<Forecase> list;// 天气预报列表
	/**
	 * Kept as an unparsed JSONObject, so readers pick its fields out by key themselves.
	 */
	private JSONObject yesterdayObject;// 昨天

	public String getCurrentWenDu() {
		return currentWenDu;
	}

	public void setCurrentWenDu(String currentWenDu) {
		this.currentWenDu = currentWenDu;
	}

	public String getSuggestStr() {
		return suggestStr;
	}

	public void setSuggestStr(String suggestStr) {
		this.suggestStr = suggestStr;
	}

	public List<Forecase> getList() {
		return list;
	}

	public void setList(List<Forecase> list) {
		this.list = list;
	}

	public JSONObject getYesterdayObject() {
		return yesterdayObject;
	}

	public void setYesterdayObject(JSONObject yesterdayObject) {
		this.yesterdayObject = yesterdayObject;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
