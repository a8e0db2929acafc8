/*
 * Holds one line that passes a stop: its name and number, its start and end stops, a direction
 * value, how many stops away a bus is, and an estimated time kept as text. StopGroup gathers a
 * list of these under a next-stop name.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名BusOnline.java的解释：站点途经线路的实体
 */
public class BusOnline {

	private int direction;
	private String endStopName;
	/**
	 * An int, so it reads 0 when never set, which looks the same as a bus zero stops away.
	 */
	private int leftStopNum;// 距离站数
	private String lineName;
	private String lineNo;
	private String proTime;// 预计时间
	private String startStopName;

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getEndStopName() {
		return endStopName;
	}

	public void setEndStopName(String endStopName) {
		this.endStopName = endStopName;
	}

	public int getLeftStopNum() {
		return leftStopNum;
	}

	public void setLeftStopNum(int leftStopNum) {
		this.leftStopNum = leftStopNum;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	public void setProTime(String proTime) {
		this.proTime = proTime;
	}

	public String getStartStopName() {
		return startStopName;
	}

	public void setStartStopName(String startStopName) {
		this.startStopName = startStopName;
	}

}
