/*
 * Notice holds one news item: a serial number, topic, short text, publish date, source name and
 * the address of its full content, all Strings. Unlike the Parcelable models beside it, it is
 * Serializable with a fixed serialVersionUID of 1, so it goes through Java serialization rather
 * than a Parcel.
 */
package com.pelbevo.wbus.model;

import java.io.Serializable;

/**
 * 文件名Notice.java的解释：资讯Model类
 */
public class Notice implements Serializable {

	/**
	 * serialVersionUID：序列化ID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 编号:
	 */
	private String serialNo;

	/**
	 * 标题:
	 */
	private String topic;

	/**
	 * 简介:
	 */
	private String simpleText;

	/**
	 * 发布日期:
	 */
	private String publishDate;

	/**
	 * 来源:
	 */
	private String publishName;
	/*
	 *内容地址 
	 */
	private String contentUrl;
	
	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getSimpleText() {
		return simpleText;
	}

	public void setSimpleText(String simpleText) {
		this.simpleText = simpleText;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getPublishName() {
		return publishName;
	}

	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}

	/**
	 * Only the address of the content is kept here; the body itself is not held in this object.
	 */
	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

}
