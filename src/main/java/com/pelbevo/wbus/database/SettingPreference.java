/*
 * Wraps the "setting_preferencesdata" store of the Preferences base class with typed getters and
 * setters, each pairing a key constant with a default: unread-message flags default to FLAG
 * (false), the city code to "218", the version to 0 and the auto setting to AUTO_SETTING_NONE. The
 * user and the life data are kept as JSON strings converted through JsonUtil. setUser and
 * setBackgroundUrl also copy the new value into CustomApplication, so the in-memory value matches
 * what was just stored. isHasNewMessage and isSetHasNewMessage read several stored flags and OR
 * them into summary answers.
 */
package com.pelbevo.wbus.database;

import com.pelbevo.core.util.JsonUtil;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.User;

import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 基本设置参数
 * <p>
 * 包括PUSH关闭时间选项的设置、所在城市设置等。
 */
public class SettingPreference extends Preferences {
	/**
	 * Default for every boolean getter below, so a flag that was never written reads as false.
	 */
	public final boolean FLAG = false;
	public final String OPEN_REMEND = "open_remend";		//判断push是否开启
	public final String NOTICE_DATE = "notice_date";	//发布时间
	public final String DISCOVER_DATE = "discover_date";		//发布时间
	public final String ACTION_DATE = "action_date";
	public final String ATTREND_DATE = "attrend_date";
	public final String LIFE_DATE = "life_date";
	public final String LIFE_DATA = "life_data";
	public final String USER = "user";
	public final int VERSION_NUM = 0;
	public final String VERSION = "version";
	public final String BACKGROUND = "background";
	
	/**
	 * Stores the serialized user first, then replaces the application's user, so both hold the new
	 * value after the call; getUser rebuilds from the stored string rather than reading that
	 * field.
	 */
	public void setUser(User user) {
		setPrefString(USER, JsonUtil.setUserData(user));
		CustomApplication.sharedApp().user = user;
	}

	public User getUser() {
		// When nothing is stored, "" is passed to JsonUtil.getUserData, and the result then
		// depends on that method.
		return JsonUtil.getUserData(getPrefString(USER, ""));
	}

	public String getLifeDate()
	{
		return getPrefString(LIFE_DATE, "");
	}
	public void setLifeDate(String date)
	{
		setPrefString(LIFE_DATE,date);
	}
	
	public void saveLifeDataDb(JSONObject jsonObject)
	{
		setPrefString(LIFE_DATA, jsonObject.toString());
	}
	
	public List<AccessCooperate> getLifeDataList()
	{
		// Returns null, not an empty list, when nothing has been saved, so callers must check for
		// null.
		List<AccessCooperate> list=null;
		String str=getPrefString(LIFE_DATA, "");
		if(!"".equals(str))
		{
			list=JsonUtil.getLifeDateList(str);
		}
		return list;
	}
	
	public void setVersionNum(int versionNum) {
		setPrefInt(SettingPreference.this.VERSION, versionNum);
	}

	public int getVersionNum() {
		// Returns VERSION_NUM, 0, until setVersionNum has stored a value under "version".
		return getPrefInt(SettingPreference.this.VERSION, VERSION_NUM);
	}
	public void setAttrendDate(String attrendDate)
	{
		setPrefString(SettingPreference.this.ATTREND_DATE,attrendDate);
	}
	public String getAttrendDate()
	{
		return getPrefString(SettingPreference.this.ATTREND_DATE,"");
	}
	public void setNoticeDate(String noticeDate)
	{
		setPrefString(SettingPreference.this.NOTICE_DATE,noticeDate);
	}
	public String getNoticeDate()
	{
		return getPrefString(SettingPreference.this.NOTICE_DATE,"");
	}
	public void setActionDate(String actionDate)
	{
		setPrefString(SettingPreference.this.ACTION_DATE,actionDate);
	}
	public String getActionDate()
	{
		return getPrefString(SettingPreference.this.ACTION_DATE,"");
	}
	public void setDiscoverDate(String discoverDate)
	{
		setPrefString(SettingPreference.this.DISCOVER_DATE,discoverDate);
	}
	public String getDiscoverDate()
	{
		return getPrefString(SettingPreference.this.DISCOVER_DATE,"");
	}
	/**
	 * 公交消息
	 */
	public static final String SCORE_ACTION_MESSAGE = "score_action_message";

	public void setActionMessage(boolean busMessage) {
		setPrefBoolean(SettingPreference.SCORE_ACTION_MESSAGE, busMessage);
	}

	public boolean getActionMessage() {
		return getPrefBoolean(SettingPreference.SCORE_ACTION_MESSAGE,
				FLAG);
	}

	/**
	 * 生活消息
	 */
	public static final String LIFE_MESSAGE = "life_message";

	public void setLifeMessage(boolean lifeMessage) {
		setPrefBoolean(SettingPreference.LIFE_MESSAGE, lifeMessage);
	}

	public boolean getLifeMessage() {
		return getPrefBoolean(SettingPreference.LIFE_MESSAGE, FLAG);
	}

	/**
	 * 是否有更新
	 */
	public static final String UPDATE_MESSAGE = "update_message";
	
	public void setUpdateMessage(boolean updateMessage) {
		setPrefBoolean(SettingPreference.UPDATE_MESSAGE, updateMessage);
	}

	public boolean getUpdateMessage() {
		return getPrefBoolean(SettingPreference.UPDATE_MESSAGE,
				FLAG);
	}

	/**
	 * 关注的消息
	 */
	public static final String ATTREND_MESSAGE = "attrend_message";

	public void setAttrendMessage(boolean attrendMessage) {
		setPrefBoolean(SettingPreference.ATTREND_MESSAGE, attrendMessage);
	}

	public boolean getAttrendMessage() {
		return getPrefBoolean(SettingPreference.ATTREND_MESSAGE,
				FLAG);
	}

	/**
	 * 软件设置是否有新消息
	 */
	public static final String SOFT_SET_MESSAGE = "soft_set_message";

	public void setSoftSetMessage(boolean softSettMessage) {
		setPrefBoolean(SettingPreference.SOFT_SET_MESSAGE, softSettMessage);
	}

	public boolean getSoftSetMessage() {
		return getPrefBoolean(SettingPreference.SOFT_SET_MESSAGE, FLAG);
	}
	
	/**
	 * 切换城市是否有新消息
	 */
	public static final String CHOICE_CITY_MESSAGE = "choice_city_message";

	public void setChoiceCityMessage(boolean cityMessage) {
		setPrefBoolean(SettingPreference.CHOICE_CITY_MESSAGE, cityMessage);
	}

	public boolean getChoiceCityMessage() {
		return getPrefBoolean(SettingPreference.CHOICE_CITY_MESSAGE, FLAG);
	}

	/*
	 * 自动静音设置
	 */
	private static final String AUTO_SETTING = "auto_setting";
	public static final int AUTO_SETTING_NONE = 0;	//不设置
	/**
	 * Values are minutes; AUTO_SETTING_NONE, 0, means no auto setting.
	 */
	public static final int AUTO_SETTING_15 = 15;	//分钟为单位
	public static final int AUTO_SETTING_10 = 10;
	private static final int AUTO_SETTING_DEFAULT = AUTO_SETTING_NONE;
	
	/**
	 * The int is stored as given, with no check that it is one of the AUTO_SETTING_* constants, so
	 * any value round-trips through getAutoSetting.
	 */
	public void autoSetting(int type) {
		setPrefInt(SettingPreference.AUTO_SETTING, type);
	}
	
	public int getAutoSetting() {
		return getPrefInt(SettingPreference.AUTO_SETTING, AUTO_SETTING_DEFAULT);
	}
	
	/**
	 * 位置
	 */
	public static final String SET_CITY = "set_city";
	public static final String DEFULT_CITY = "218";

	public void setCityCode(String cityCode) {
		setPrefString(SET_CITY, cityCode);
	}

	public String getCityCode() {
		// Returns "218" until setCityCode has been called.
		return getPrefString(SET_CITY, DEFULT_CITY);
	}

	/**
	 * 判断PUSH是否开启
	 */
	public void setIsOpen(boolean isOpen) {
		setPrefBoolean(OPEN_REMEND, isOpen);
	}
	public boolean getIsOpen() {
		return getPrefBoolean(OPEN_REMEND, FLAG);
	}

	/**
	 * 判断公告页面是否有消息
	 */
	public static final String NOTICE_MESSAGE = "notice_message";

	public void setNoitceMessage(boolean noticeMessage) {
		setPrefBoolean(SettingPreference.NOTICE_MESSAGE, noticeMessage);
	}

	public boolean getNoitceMessage() {
		return getPrefBoolean(SettingPreference.NOTICE_MESSAGE,
				FLAG);
	}
	
	/**
	 * 设置启动页背景
	 */
	public void setBackgroundUrl(String url){
		setPrefString(BACKGROUND, url);
		CustomApplication.backgroundUrl = url;
	}
	public String getBackgroundUrl(){
		// Default is null rather than "", so callers get null when no background was saved.
		return getPrefString(BACKGROUND, null);
	}

	public boolean isHasNewMessage() {
		// Example: with only the update flag true, isSetHasNewMessage is true and so is this; the
		// attrend and soft-set flags feed neither summary.
		boolean isHasNewMessage = getLifeMessage()
				|| getActionMessage()
				|| isSetHasNewMessage()
				|| getNoitceMessage();
		return isHasNewMessage;
	}

	public boolean isSetHasNewMessage() {
		boolean isSetHasNewMessage = getUpdateMessage()
				|| getChoiceCityMessage();
		return isSetHasNewMessage;
	}

	private static final String PREFERENCES_NAME = "setting_preferencesdata";

	/**
	 * Every key above is read and written in the one store named by PREFERENCES_NAME, reached
	 * through the given helper.
	 */
	public SettingPreference(DatabaseHelper db) {
		super(db, PREFERENCES_NAME);
	}
}
