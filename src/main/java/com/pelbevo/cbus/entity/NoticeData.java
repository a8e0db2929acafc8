/*
 * Carries one notice between screens. Being Serializable, it can go into an Intent extra. Its
 * fields are public, so readers can skip the getters.
 */
package com.pelbevo.cbus.entity;

import java.io.Serializable;

/**
 * 一条服务公告。字段公开，公告详情页直接读取。
 */
public class NoticeData implements Serializable {

	/**
	 * A fixed id keeps serialized notices readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String name; // 标题
	public String content; // 内容
	public String createDate; // 发布时间

	public void setId(String id) {
		this.id = id;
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
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
