/*
 * Holds the request addresses and fixed values shared by the app's screens. Every endpoint except
 * YL_PLUGIN is built by appending a path to HOST_URL, so changing HOST_URL moves all the others
 * with it.
 */
package com.pelbevo.cbus.manager;

public class CustomizeConstant {

	public static final String HOST_URL = "http://transit.example/";

	/**
	 * HOST_URL ends with a slash, so each path here starts without one. These are constant
	 * expressions, so any class that uses them keeps the joined value until that class is rebuilt.
	 */
	public static final String ALI_URL = HOST_URL + "ali/client_zf.do";
	public static final String TN_URL = HOST_URL + "unionPay/client_cer_zf.do";
	public static final String WX_URL = HOST_URL + "dzgjWeixin/client_zf.do";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String SUBMIT_BOOKS = HOST_URL + "newjson/orderSave.do";
	/**
	 * This is an absolute address that does not follow HOST_URL.
	 */
	public static final String YL_PLUGIN = "http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin";
	public static final String mMode = "00";
	public static final String APPLY_REFUND = HOST_URL + "newjson/applyBack.do";
	public static final String REFUND_LIST = HOST_URL + "newjson/backOrder.do";
	public static final String REFUND_PRICE = HOST_URL + "newjson/backPrice.do";
	public static final String REFUND_SUBMIT = HOST_URL + "newjson/orderBackClientSave.do";
	public static final String LINE_DETAIL = HOST_URL + "newjson/getStationLineInfo.do";
	public static final String ORDER_LIST = HOST_URL + "newjson/myOrder.do";
	public static final String ORDER_NUM = HOST_URL + "newjson/waitOrder.do";
	public static final String CLOSE_ORDER_URL = HOST_URL + "newjson/closeOrder.do";
	public static final String ORDER_DETAIL = HOST_URL + "newjson/myOrderInfo.do";
	public static final String MESSAGE_BOARD = HOST_URL + "newjson/messageBoard.do";
	public static final String MESSAGE_ADD = HOST_URL + "newjson/messageAdd.do";
	public static final String CONTACT_US = HOST_URL + "newjson/contactUs.do";
	public static final String MAIN_PAGE_URL = HOST_URL + "newjson/getIndex.do";
	public static final String XZ_LIST = HOST_URL + "newjson/getCkxz.do";
	public static final String LINE_DETAIL_PRICE = HOST_URL + "newjson/orderPrice.do";
	public static final String NEED_SUBMIT = HOST_URL + "newjson/needbackSave.do";
	public static final String NOTICE_LIST_URL = HOST_URL + "newjson/getNotice.do";
	/**
	 * Unlike the strings above, GET, POST, TIME_LAST and TIME are not final. Any code can reassign
	 * them at run time, and every reader then sees the new value.
	 */
	public static int GET = 1;
	public static int POST = 2;

	// 时间间隔
	public static long TIME_LAST = 600000;

	public static int TIME = 10;

	/**
	 * 长按 或者 点击事件
	 */
	public static final int LONG_CLICK = 5012;

	/**
	 * 确认删除
	 */
	public static final int CLICK_DELETE = 4963;

	/**
	 * 取消删除
	 */
	public static final int CLICK_NO_DELETE = 4948;
}
