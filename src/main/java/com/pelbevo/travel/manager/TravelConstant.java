/*
 * Holds the server addresses and fixed values used by the travel screens. Every endpoint here is
 * built by appending a script name to one base path, so changing URL or HOST_URL moves all of
 * those requests at once.
 */
package com.pelbevo.travel.manager;

public class TravelConstant {
	

	public static final String mMode = "00"; 
	private static final String URL = "https://travel.example/";
	/**
	 * All request constants below derive from this path. Each ends in '?' ready for a query
	 * string, except CRUISE_CCONTACT_US, which has none.
	 */
	private static final String HOST_URL = URL + "lxs/json/";
	public static final String TRAVEL_MAIN = HOST_URL + "getIndexAd.do?";
	public static final String ALI_APP_ID = "YOUR_ALI_APP_ID";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String CRUISE_ALL_CRUISES = HOST_URL + "getAllCruises.do?";
	public static final String CRUISE_ALL_LINE = HOST_URL + "getAllLine.do?";
	public static final String CRUISE_ACTIVITY_INFO = HOST_URL + "getActivityInfoById.do?";
	public static final String CRUISE_ALL_ACTIVITY = HOST_URL + "getAllActivity.do?";
	public static final String CRUISE_STATION_INFO = HOST_URL + "getStationInfoById.do?";
	public static final String CRUISE_CRUISE_INFO = HOST_URL + "getCruisesInfoById.do?";
	public static final String CRUISE_LINE_INFO = HOST_URL + "getLineInfoById.do?";
	public static final String CRUISE_COMMENT_LIST = HOST_URL + "getCommentByLineId.do?";
	public static final String CRUISE_ADD_COMMENT = HOST_URL + "addLineComment.do?";  //需要登陆，提交评价
	public static final String CRUISE_ORDERED_NUM = HOST_URL + "getOrderedNumByDateAndLine.do?";//已预定的数量
	public static final String CRUISE_LINE_ORDER_SAVE = HOST_URL + "lineOrderSave.do?";//保存用户订单
	public static final String CRUISE_MYORDER = HOST_URL + "myOrder.do?";
	public static final String CRUISE_MYORDER_INFO = HOST_URL + "myOrderInfo.do?";
	public static final String CRUISE_PAY = HOST_URL + "orderPay.do?";
	public static final String CRUISE_CCONTACT_US = HOST_URL + "contactUs.do";
	/**
	 * These two are plain integer codes, not addresses. They must stay distinct from each other so
	 * that whoever receives one can tell an order-list refresh from a post-payment refresh.
	 */
	public static final int CRUISE_ORDER_REFRESH = 1001; 
	public static final int CRUISE_ORDER_PAY_REFRESH = 1002; 
	public static final String CRUISE_SAVE_BACK_ORDER = HOST_URL + "saveBackOrder.do?"; //申请退款
	public static final String CRUISE_CKXZ = HOST_URL + "getCkxz.do?";
	public static final String CRUISE_CKECK_ORDER = HOST_URL + "checkAppOrder.do?"; //支付前检查订单用
	public static final String CRUISE_CLOSE_ORDER = HOST_URL + "closeOrder.do?";  // 关闭订单用
	
}
