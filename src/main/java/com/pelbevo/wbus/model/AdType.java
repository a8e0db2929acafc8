/*
 * Plain holder describing an ad slot: group id, close flag, page code, and the line, stop or
 * location-and-radius values that a given type uses. Every field is a bare getter/setter pair.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名AdType.java的解释：广告类型的实体
 */
public class AdType {

	private String cid;// 广告组id
	/**
	 * A string, not a boolean, so callers compare it as text.
	 */
	private String isClose;// 是否可关闭
	private String codeName;// 页面代码
	private String lineNumber;// 线路编号
	private String stopName;// 站点名称
	/**
	 * Longitude and latitude are doubles that default to 0.0, which cannot be told apart from a
	 * real coordinate of zero.
	 */
	private double jingdu;// 经度
	private double weidu;// 纬度
	/**
	 * An int with no unit stated in this class.
	 */
	private int radius;// 半径
	/**
	 * Kept as a string. The meanings of its values are set by the code that reads it, not checked
	 * here.
	 */
	private String type;// 1 普通 2 线路 3 站点 4 周边

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getIsClose() {
		return isClose;
	}

	public void setIsClose(String isClose) {
		this.isClose = isClose;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public double getJingdu() {
		return jingdu;
	}

	public void setJingdu(double jingdu) {
		this.jingdu = jingdu;
	}

	public double getWeidu() {
		return weidu;
	}

	public void setWeidu(double weidu) {
		this.weidu = weidu;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
