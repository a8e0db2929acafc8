/*
 * One entry in a points activity list: id, name, icon, image path, link, creation time, sort key
 * and type. Per the field comment, type 1 marks a text row.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名ScoreAction.java的解释：积分活动的实体
 */
public class ScoreAction {

	private int id;
	private String createTime;
	private String ico;
	private String imagePath;
	private String name;
	private int sort;
	/**
	 * An int, so it reads 0 when unset, which is not the text-row value 1.
	 */
	private int type;// 1 为文字行
	private String typeName;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
