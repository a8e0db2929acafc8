/*
 * Holds the endpoint URLs, payment settings and request codes for the custom-bus feature. Most
 * endpoints are HOST_URL plus a .do path ending in "?", so query parameters can be appended
 * directly. The payment URLs are built on URL instead. The three int codes, 1001 to 1003, are
 * distinct values.
 */
package com.pelbevo.special.manager;

public class SpecialConstant {
	
	private static final String URL = "https://custom-bus.example/";
	/**
	 * Every constant built on this is fixed when the class loads, so changing URL moves all
	 * endpoints together.
	 */
	private static final String HOST_URL = URL + "dzzcjson/";
	
	public static final String SPECIAL_LIST = HOST_URL + "getAllCar.do?";
	public static final String SPECIAL_ORDER_LIST = HOST_URL + "getMyRequire.do?";
	public static final String SPECIAL_ORDER_DETAIL = HOST_URL + "getRequireInfo.do?";
	public static final String SPECIAL_ORDER_CANCEL = HOST_URL + "cancelRequire.do?";
	public static final String SPECIAL_APPLAY_REFUND = HOST_URL + "saveRequireBack.do?";
	public static final String SPECIAL_ORDER_DELAY = HOST_URL + "applyDelayRequire.do?";
	public static final String SPECIAL_ORDER_COMMENT = HOST_URL + "addRequireComment.do?";
	public static final String SPECIAL_CONTACT_US = HOST_URL + "contactUsInfo.do?";
	public static final String SPECIAL_NOTICE = HOST_URL + "getNotice.do?";
	public static final String SPECIAL_ORDER_PAY = URL + "/requireUnionPay/dzzc_client_cer_zf.do?";
	public static final String SPECIAL_CKXZ = HOST_URL + "getCkxz.do?";
	public static final String CAR_TYPE = HOST_URL + "getDzzcIndex.do?";
	public static final String SAVE_SPECIAL = HOST_URL + "saveRequireInfo.do?";
	
	public static final String mMode = "00";
	public static final String ALI_URL = URL + "/dzzcAli/client_zf.do";
	public static final String WX_URL = URL + "/dzzcWeixin/client_zf.do";//网络请求地址（微信支付的）
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	public static final int SPECIAL_ORDER_REFRESH = 1001;
	public static final int SPECIAL_ORDERLIST_REFRESH = 1002;
	public static final int SPECIAL_ORDER_REFUND = 1003;
}
