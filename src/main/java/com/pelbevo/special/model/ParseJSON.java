/*
 * Turns JSON from the custom-bus endpoints into model objects: a refund list, car types and one
 * order detail. Each method copies keys into setters with optString, which yields an empty string
 * for a missing key, so absent scalar fields never fail. Only structural lookups through
 * getJSONObject, getJSONArray and array element reads throw JSONException, and that exception
 * passes to the caller. No state is kept between calls.
 */
package com.pelbevo.special.model;

import com.pelbevo.cbus.entity.RefundEntity;
import com.pelbevo.cbus.entity.RefundItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON {

	private static final String TAG = "Special Net Request";
	
	/**
	 * Expects a top-level object with resultCode, resultDes and a "data" object holding
	 * "orderBackArray". If data or the array is missing, the whole parse throws, even though the
	 * result fields were already read. Items keep array order, and an empty array yields an empty
	 * list.
	 */
	public static RefundEntity refundList(String refundJsonString) throws JSONException{
		
		RefundEntity refundlist = new RefundEntity();
		
		JSONObject jsonObject = new JSONObject(refundJsonString);
		refundlist.setResultCode(jsonObject.optString("resultCode"));
		refundlist.setResultDes(jsonObject.optString("resultDes"));
		
		JSONObject data = jsonObject.getJSONObject("data");

		JSONArray dataJSONArray = data.getJSONArray("orderBackArray");

		List<RefundItemEntity> detaliEntityList = new ArrayList<RefundItemEntity>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			JSONObject datajson = dataJSONArray.getJSONObject(i);
			RefundItemEntity detaliEntity = new RefundItemEntity();
			detaliEntity.setStatus(datajson.optString("status"));
			detaliEntity.setTotalPrice(datajson.optString("totalPrice"));
			detaliEntity.setOrderBackId(datajson.optString("orderBackId"));
			detaliEntity.setUserName(datajson.optString("userName"));
			detaliEntity.setOrderId(datajson.optString("orderId"));
			detaliEntity.setOrderDate(datajson.optString("orderDate"));
			detaliEntity.setStartName(datajson.optString("startName"));
			detaliEntity.setEndName(datajson.optString("endName"));
			detaliEntity.setStartTime(datajson.optString("startTime"));
			detaliEntity.setEndTime(datajson.optString("endTime"));
			// The JSON key "dateList" is stored through setDataList.
			detaliEntity.setDataList(datajson.optString("dateList"));
			detaliEntity.setState(datajson.optString("state"));
			detaliEntityList.add(detaliEntity);
		}

		refundlist.setOrderBackArray(detaliEntityList);
		return refundlist;
	}
	
	/*
	 * 解析车的类型
	 */
	public static List<TypeInfo> parserCarType(JSONArray typeArray) throws JSONException{
		// Builds one TypeInfo per array element, in order, keeping only id and name; an element
		// that is not an object makes getJSONObject throw.
		List<TypeInfo> list = new ArrayList<TypeInfo>();
		for(int i=0;i<typeArray.length();i++){
			JSONObject json = typeArray.getJSONObject(i);
			TypeInfo info = new TypeInfo();
			info.setId(json.optString("id"));
			info.setName(json.optString("name"));
			list.add(info);
		}
		return list;
	}
	
	/*
	 * 解析定制订单详情
	 */
	public static OrderInfo parserOrderDetail(JSONObject json) throws JSONException{
		// Maps server keys to OrderInfo fields, for example "requireId" to id and
		// "departPassenger" to radingNum. Outbound and return fields are copied whether or not
		// isNeedBack is set. Nothing in this body throws, because only optString is called on the
		// given object.
		OrderInfo info = new OrderInfo();
		info.setId(json.optString("requireId"));
		info.setUseCarDate(json.optString("departDate"));
		info.setStartTime(json.optString("departTime"));
		info.setStartAddress(json.optString("departPlace"));
		info.setEndAddress(json.optString("departDeliveryPlace"));
		info.setCarType(json.optString("departCarTypeName"));
		info.setRadingNum(json.optString("departPassenger"));
		info.setRemark(json.optString("remark"));
		//有回头车情况下
		info.setIsGoback(json.optString("isNeedBack"));
		info.setGobackDate(json.optString("backDate"));
		info.setGobackTime(json.optString("backTime"));
		info.setGobackStartAddress(json.optString("backPlace"));
		info.setGobackEndAddress(json.optString("backDeliveryPlace"));
		info.setGobackRadingNum(json.optString("backPassenger"));

		//订单状态
		info.setOrderState(json.optString("requireStatus"));
		info.setStateName(json.optString("stateName"));
		//付款金额,付款状态下
		info.setPayMoney(json.optString("payPrice"));
		//单价
		info.setUnitPrice(json.optString("unitPrice"));
		//用车数量
		info.setCarCount(json.optString("departCarNum"));
		//线路规划
		info.setLinePlan(json.optString("routePlan"));
		//司机姓名电话，车牌号
		info.setDriverName(json.optString("driverName"));
		info.setDriverPhone(json.optString("driverPhone"));
		info.setCarNumber(json.optString("carLicense"));
		//退款金额，申请退款时间
		info.setRefundMoney(json.optString("backPrice"));
		info.setRefundTime(json.optString("backApplyTime"));
		//是否可以延时，是否可以退款，是否可以支付
		info.setIsCanDelay(json.optString("isCanDelay"));
		info.setIsCanBack(json.optString("isCanBack"));
		info.setIsCanPay(json.optString("isCanPay"));
		//是否可以评论，评分,评论内容
		info.setIsCanComment(json.optString("isCanComment"));
		info.setCommentStar(json.optString("star"));
		info.setCommentCotent(json.optString("des"));
		
		return info;
	}
}
