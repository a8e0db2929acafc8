/*
 * A stop near the user, with its distance and two lists: lines passing the stop (Line, one entry
 * covering both directions) and favourite lines (Favorite). Both lists start empty and grow only
 * through addLines and addFavorites. The getters hand out the live lists, so a caller that edits
 * them changes this object. Line and Favorite are inner classes, so each one needs an enclosing
 * NearbyStop, for example stop.new Line().
 */
package com.pelbevo.wbus.model;

import java.util.ArrayList;
import java.util.List;

/* *
 * 文件名NearbyStop.java的解释：附近站点的实体，包括途经线路和常用线路
 */
public class NearbyStop {

	private String stopId;// 站点id
	private String stopName;// 站点名称
	private double jingdu;// 经度
	private double weidu;// 纬度
	private int distance;// 距离
	/**
	 * Created here so getLines never returns null; an empty list means no line was added.
	 */
	private List<Line> lines = new ArrayList<Line>();// 途经线路
	private List<Favorite> favorites = new ArrayList<Favorite>();// 常用线路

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

	public List<Line> getLines() {
		return lines;
	}

	/**
	 * Appends with no duplicate or null check, so adding the same line twice lists it twice.
	 */
	public void addLines(Line line) {
		this.lines.add(line);
	}

	public List<Favorite> getFavorites() {
		return favorites;
	}

	/**
	 * Same as addLines: plain append to the live list, with no check.
	 */
	public void addFavorites(Favorite favorite) {
		this.favorites.add(favorite);
	}

	/**
	 * 途经线路：上下行两个方向
	 */
	public class Line {

		/**
		 * One name for both directions; the 0 and 1 fields below each keep their own line id, next
		 * stop and distance.
		 */
		private String lineName;// 线路名称
		private String lineId0;// 方向0线路id
		private String nextStopName0;// 方向0下一站
		/**
		 * Reads 0 when unset, the same value as a bus at zero distance.
		 */
		private int distance0;// 方向0最近车辆距离
		private String lineId1;// 方向1线路id
		private String nextStopName1;// 方向1下一站
		private int distance1;// 方向1最近车辆距离

		public String getLineName() {
			return lineName;
		}

		public void setLineName(String lineName) {
			this.lineName = lineName;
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

		public int getDistance0() {
			return distance0;
		}

		public void setDistance0(int distance0) {
			this.distance0 = distance0;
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

		public int getDistance1() {
			return distance1;
		}

		public void setDistance1(int distance1) {
			this.distance1 = distance1;
		}
	}

	/**
	 * 常用线路（收藏）
	 */
	public class Favorite {

		private String lineId;// 线路id
		private String lineName;// 线路名称
		private String nextStopName;// 下一站
		private int distance;// 最近车辆距离
		/**
		 * Position of this stop along the favourite line, as with BusStop's order.
		 */
		private int order;// 站点顺序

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

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}
	}

}
