/*
 * One news item, either a list row or a carousel slide as its type string says, with link, picture
 * URL, title, time and view count, all kept as strings.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名News.java的解释：新闻资讯的实体
 */
public class News {

	/**
	 * A String, so compare it with "0" or "1" rather than an int; null when unset.
	 */
	private String type;// 0 列表项 1 轮播
	private String newsId;
	private String linkUrl;
	/**
	 * A view count kept as text, so parse it before doing any arithmetic on it.
	 */
	private String newsCount;// 浏览数
	private String newsTime;
	private String picUrl;
	private String title;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getNewsCount() {
		return newsCount;
	}

	public void setNewsCount(String newsCount) {
		this.newsCount = newsCount;
	}

	public String getNewsTime() {
		return newsTime;
	}

	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
