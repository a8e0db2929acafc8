/*
 * One row of a nearby list that holds the fields of a stop, a two-direction line and a single line
 * in one flat class, so one list can mix rows of different kinds. The type string tells which kind
 * a row is, and each row only fills the fields that suit its kind.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名Nearby.java的解释：附近列表行的实体
 */
public class Nearby {

	/**
	 * Kept as a String, so compare it with "1" and not the int 1; an unset row has null here.
	 */
	private String type;// 0 广告 1 站点 2 常用 3 线路
	private String stopId;
	private String stopName;
	private String lineId;
	private String lineName;
	private String nextStopName;
	/**
	 * The 0- and 1-suffixed fields hold the two directions of one line, as in NearbyStop.Line,
	 * while the unsuffixed lineId, nextStopName and distance hold a single one.
	 */
	private String lineId0;
	private String nextStopName0;
	private String lineId1;
	private String nextStopName1;
	private double jingdu;
	private double weidu;
	/**
	 * Ints read 0 when unset, so a distance of 0 also shows up on rows that never had one.
	 */
	private int distance;
	private int distance0;
	private int distance1;
	/**
	 * Position of the stop along a line, as in BusStop; 0 when unset.
	 */
	private int order;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getNextStopName() {
		return nextStopName;
	}

	public void setNextStopName(String nextStopName) {
		this.nextStopName = nextStopName;
	}

	public String getLineId0() {
		return lineId0;
	}

	public void setLineId0(String lineId0) {
		this.lineId0 = lineId0;
	}

	public String getNextStopName0() {
		return nextStopName0;
	}

	public void setNextStopName0(String nextStopName0) {
		this.nextStopName0 = nextStopName0;
	}

	public String getLineId1() {
		return lineId1;
	}

	public void setLineId1(String lineId1) {
		this.lineId1 = lineId1;
	}

	public String getNextStopName1() {
		return nextStopName1;
	}

	public void setNextStopName1(String nextStopName1) {
		this.nextStopName1 = nextStopName1;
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

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDistance0() {
		return distance0;
	}

	public void setDistance0(int distance0) {
		this.distance0 = distance0;
	}

	public int getDistance1() {
		return distance1;
	}

	public void setDistance1(int distance1) {
		this.distance1 = distance1;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

}
