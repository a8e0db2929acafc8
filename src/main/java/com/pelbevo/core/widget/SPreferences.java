package com.pelbevo.core.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences Object
 * 
 */
public class SPreferences {
	/** SharedPreferences file name */
	private static final String PREFERENCES_NAME = "preferencesdata";
	private SharedPreferences mSP;
	/**
	 * Created on the first getInstance call and reused by the whole process. Contexts passed to
	 * later calls are ignored.
	 */
	private static SPreferences sInstance = null;
	
	public static final String PREF_USERNAME = "user_name";
	public static final String PREF_PASSWORD = "login_pwd";
	public static final String PREF_AUTO_LOGIN = "auto_login";

	/**
	 * Private, so instances come only from getInstance.
	 */
	private SPreferences(Context context) {
		mSP = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 获取SPreferences对象。
	 * 
	 * @param context
	 *            context关联的Activity
	 * @return 返回SPreferences对象
	 */
	public static SPreferences getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SPreferences(context);
		}
		return sInstance;
	}

	/**
	 * GET SharedPreferences
	 * 
	 * @return
	 */
	public SharedPreferences getSharedPreference() {
		// Reads the singleton's field. This is the same object whenever this instance came from
		// getInstance.
		return sInstance.mSP;
	}

	/**
	 * 查询指定key是否存在
	 * 
	 * @param key
	 * @return 存在则返回true，否则返回false
	 */
	public boolean contains(String key) {
		return mSP.contains(key);
	}

	/**
	 * 修改Boolean型
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            值
	 */
	public void setPrefBoolean(String key, boolean value) {
		// commit writes synchronously and blocks the calling thread until the write completes.
		mSP.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取Boolean型
	 * 
	 * @param key
	 *            关键字
	 * @return value
	 */
	public boolean getPrefBoolean(String key, boolean defaultValue) {
		return mSP.getBoolean(key, defaultValue);
	}

	/**
	 * 修改Integer型
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            值
	 */
	public void setPrefInt(String key, int value) {
		mSP.edit().putInt(key, value).commit();
	}

	/**
	 * 获取Integer型
	 * 
	 * @param key
	 *            关键字
	 * @return value
	 */
	public int getPrefInt(String key, int defaultValue) {
		return mSP.getInt(key, defaultValue);
	}

	/**
	 * 修改String型
	 * 
	 * @param key
	 *            关键字
	 * @param value
	 *            值
	 */
	public void setPrefString(String key, String value) {
		mSP.edit().putString(key, value).commit();
	}

	/**
	 * 获取String型
	 * 
	 * @param key
	 *            关键字
	 * @return value
	 */
	public String getPrefString(String key, String defValues) {
		return mSP.getString(key, defValues);
	}
	
	/**
	 * 删除某个Key
	 */
	public void removePref(String key){
		mSP.edit().remove(key).commit();
	}
	
	/**
	 * 存储用户名
	 * 
	 * @param username
	 */
	public void storeUsername(String username) {
		setPrefString(PREF_USERNAME, username);
	}
	
	/**
	 * 获取存储用户名
	 * 
	 * @return
	 */
	public String getUsername() {
		// Returns an empty string when nothing is stored or the key was removed.
		return getPrefString(PREF_USERNAME, "");
	}

	/**
	 * 存储用户密码
	 * 
	 * @param password
	 */
	public void storeUserPwd(String password) {
		setPrefString(PREF_PASSWORD, password);
	}
	
	/**
	 * 获取存储的用户密码
	 * 
	 * @return
	 */
	public String getUserPwd() {
		return getPrefString(PREF_PASSWORD, "");
	}
	
	/**
	 * 清除密码
	 */
	public void clearUserPwd(){
		removePref(PREF_PASSWORD);
	}

	/**
	 * 存储自动登陆
	 * 
	 * @param auto
	 */
	public void storeAutoLogin(String auto) {
		// Takes a string; autoLogin reads only "Y" as true.
		setPrefString(PREF_AUTO_LOGIN, auto);
	}
	
	/**
	 * 获取自动登录
	 * @return
	 */
	public boolean autoLogin() {
		// Only the exact string "Y" enables auto login; a missing key or any other value gives
		// false.
		return "Y".equals(getPrefString(PREF_AUTO_LOGIN, ""));
	}
	
}
