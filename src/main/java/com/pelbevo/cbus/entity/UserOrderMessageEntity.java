/*
 * Serializable carrier for one bus order while it is built or viewed. It holds account
 * credentials, the chosen line and stations, passenger arrays, ticket counts and prices, image
 * references, and the calendar inputs startDate, endDate, goDate and calendarState. Fields use
 * plain getters and setters with no checks. The two clear methods reset different groups, so one
 * instance can be reused for the next order. clearUserInfo drops only the phone and password.
 * clearData resets the selection state and leaves identifiers, counts, prices and type as they
 * were.
 */
package com.pelbevo.cbus.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 创建订单使用的实体类
 */
public class UserOrderMessageEntity implements Serializable {

	/**
	 * A fixed id, so serialized instances stay readable after changes that Java serialization
	 * counts as compatible.
	 */
	private static final long serialVersionUID = 1L;
	//用户的号码
	private String  phone="";
	//用户的密码
	private String  password="";
	//线路IDd的Str
	private String  stationLineId="";
	//线路的Num
	private String  lineNum="";
	//用户具体选择的上车时间
	private String userSelectedGoTime="";
	//用户选择的上车日期
	private ArrayList<String> userSelectGoList = new ArrayList<String>();
	//用户选择的开始站点
	private String startStation="";
	//用户选择的终到站点
	private String endStation="";
	//用户选择的上车站点
	private String onStation="";
	//用户选择的下车站点
	private String offStation="";
	//乘客数组
	private String [] names;
	//乘客手机号
	private String [] phones;
	//乘客证件号
	private String [] codes;
	//可选上车站点
	private String [] upStationNames;
	//订单号
	private String issueId;
	//下一条订单号
	private String nextIssueId;
	//乘车人数
	private String num;
	//乘车日期
	private String startTime;
	//总张数
	private String days;
	//总价格
	private String totalPrice;
	//单张价格
	private String singlePrice;
	//上下客站点
	private String onStationList;
	//日期列表
	private String dateList;
	//地图图片
	private String mapImage;
	//站点图片
	private String streeImage;
	//类型（0.修改,1.创建,2.查看,3.未支付,4.修改未支付）
	private String type;
	//订单状态
	private String state;
	//线路ID
	private String lineId;
	private String issueType;
	//用户选择日期
	private String userSelectedDate;
	private String imageUrl;
	private String androidDes;
	//(1.先判断放下哪个开始日期和结束日期。2，再判断哪些日期是不可以出发的
	private String startDate="";
	/**
	 * Empty by default rather than null, as are startDate and goDate. clearData restores this
	 * empty value.
	 */
	private String endDate="";
	private String goDate="";
	//（情况一 和情况二 1用户点击日历上是否发车。2,用户选择的是能发车的日期）
	//calendarState {"1", "2"}
	private String calendarState="";
	//返回是否是往返
	private String hasBack="";
	/**
	 * Defaults to "0", and clearData sets it back to "0" rather than emptying it.
	 */
	private String userType="0";

	public String getSinglePrice() {
		return singlePrice;
	}

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}
	
	/**
	 * 表示订单完成是清楚用户的信息，不要保存用户的手机号和账号
	 */
	public void clearUserInfo(){
		// Emptied rather than nulled, which matches the field defaults.
		this.phone = "";
		this.password ="";
	}
	
	/**
	 * Resets line, station, passenger, calendar, image and state fields for a fresh selection. The
	 * names, phones, codes and upStationNames arrays become null, so their getters return null
	 * until set again. issueId, nextIssueId, num, startTime, days, prices, type, lineId,
	 * issueType, dateList, userSelectedDate, imageUrl, phone and password are left unchanged.
	 */
	public void clearData(){
		this.stationLineId = "";
		this.lineNum = "";
		this.userSelectedGoTime = "";
		// Clears the list in place, so a list passed to setUserSelectGoList or taken from
		// getUserSelectGoList is emptied as well.
		this.userSelectGoList.clear();
		this.startStation = "";
		this.endStation ="";
		this.onStation = "";
		this.offStation = "";
		this.names = null;
		this.phones = null;
		this.codes = null;
		this.upStationNames = null;
		this.startDate = "";
		this.endDate = "";
		this.goDate = "";
		this.calendarState = "";
		this.hasBack = "";
		
		this.mapImage = "";
		this.streeImage = "";
		this.androidDes = "";
		this.state = "";
		this.userType = "0";
	}

	/**
	 * Returns the live list, so changes made by the caller change this entity too.
	 */
	public ArrayList<String> getUserSelectGoList() {
		return userSelectGoList;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setUserSelectGoList(ArrayList<String> userSelectGoList) {
		this.userSelectGoList = userSelectGoList;
	}

	public String getMapImage() {
		return mapImage;
	}

	public void setMapImage(String mapImage) {
		this.mapImage = mapImage;
	}

	public String getStreeImage() {
		return streeImage;
	}

	public void setStreeImage(String streeImage) {
		this.streeImage = streeImage;
	}

	public String getAndroidDes() {
		return androidDes;
	}

	public void setAndroidDes(String androidDes) {
		this.androidDes = androidDes;
	}

	public String getOffStation() {
		return offStation;
	}

	public void setOffStation(String offStation) {
		this.offStation = offStation;
	}

	public String getCalendarState() {
		return calendarState;
	}

	public void setCalendarState(String calendarState) {
		this.calendarState = calendarState;
	}

	public String getHasBack() {
		return hasBack;
	}

	public void setHasBack(String hasBack) {
		this.hasBack = hasBack;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getGoDate() {
		return goDate;
	}

	public void setGoDate(String goDate) {
		this.goDate = goDate;
	}

	public String getOnStation() {
		return onStation;
	}

	public void setOnStation(String onStation) {
		this.onStation = onStation;
	}

	public String getUserSelectedGoTime() {
		return userSelectedGoTime;
	}

	public void setUserSelectedGoTime(String userSelectedGoTime) {
		this.userSelectedGoTime = userSelectedGoTime;
	}

	/**
	 * Holds an empty string after clearUserInfo, not null.
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStationLineId() {
		return stationLineId;
	}

	public void setStationLineId(String stationLineId) {
		this.stationLineId = stationLineId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNextIssueId() {
		return nextIssueId;
	}

	public void setNextIssueId(String nextIssueId) {
		this.nextIssueId = nextIssueId;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getDateList() {
		return dateList;
	}

	public void setDateList(String dateList) {
		this.dateList = dateList;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	/**
	 * Returns the array itself. It is null before any set and after clearData.
	 */
	public String[] getNames() {
		return names;
	}

	/**
	 * names, phones and codes are separate arrays, and nothing here checks that their lengths
	 * match.
	 */
	public void setNames(String[] names) {
		this.names = names;
	}

	public String[] getPhones() {
		return phones;
	}

	public void setPhones(String[] phones) {
		this.phones = phones;
	}

	public String[] getCodes() {
		return codes;
	}

	public void setCodes(String[] codes) {
		this.codes = codes;
	}

	public String[] getUpStationNames() {
		return upStationNames;
	}

	public void setUpStationNames(String[] upStationNames) {
		this.upStationNames = upStationNames;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * Stored as a string with no link to singlePrice, num or days, and nothing here keeps them
	 * consistent.
	 */
	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * Static accessor for the fixed serialization id; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getOnStationList() {
		return onStationList;
	}

	public void setOnStationList(String onStationList) {
		this.onStationList = onStationList;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getUserSelectedDate() {
		return userSelectedDate;
	}

	public void setUserSelectedDate(String userSelectedDate) {
		this.userSelectedDate = userSelectedDate;
	}

	public String getIssueType() {
		return issueType;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLineNum() {
		return lineNum;
	}

	public void setLineNum(String lineNum) {
		this.lineNum = lineNum;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
