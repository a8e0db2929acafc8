/*
 * Groups the BusOnline lines that head to one next stop under that stop's name.
 */
package com.pelbevo.wbus.model;

import java.util.List;

/* *
 * 文件名StopGroup.java的解释：站点分组（下一站及途经线路）的实体
 */
public class StopGroup {

	private String nextStop;// 下一站
	/**
	 * Not created here, so this is null until setLines is called.
	 */
	private List<BusOnline> lines;// 途经线路

	public String getNextStop() {
		return nextStop;
	}

	public void setNextStop(String nextStop) {
		this.nextStop = nextStop;
	}

	public List<BusOnline> getLines() {
		return lines;
	}

	public void setLines(List<BusOnline> lines) {
		this.lines = lines;
	}

}
