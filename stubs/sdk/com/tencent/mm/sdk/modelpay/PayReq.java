package com.tencent.mm.sdk.modelpay;

/**
 * Stand-in for the WeChat SDK PayReq: the payment request the app fills and sends.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
