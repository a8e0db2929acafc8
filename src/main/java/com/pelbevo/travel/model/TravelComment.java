/*
 * Plain holder for one row of the comment list. The same class carries both the score fields
 * (average and a list of per-star shares) and the user fields (name, content, time), with type
 * telling which set applies.
 */
package com.pelbevo.travel.model;

import java.util.ArrayList;

/**
 * 评价列表一行：type 1 为评分汇总行，0 为用户评价
 */
public class TravelComment {

	private String type;
	private String avgScore;
	private ArrayList<String> scoreScaleList; // 五星到一星的比例
	/**
	 * id and lineId have setters but no getters, so they can be written but not read back through
	 * this class.
	 */
	private String id;
	private String lineId;
	private String name; // 用户名
	private String content;
	private String time;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAvgScore() {
		return avgScore;
	}
	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}
	public ArrayList<String> getScoreScaleList() {
		return scoreScaleList;
	}
	public void setScoreScaleList(ArrayList<String> scoreScaleList) {
		this.scoreScaleList = scoreScaleList;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
