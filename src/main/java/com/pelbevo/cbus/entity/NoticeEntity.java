/*
 * Serializable notice response with a result code, its description and a list of notice items.
 */
package com.pelbevo.cbus.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 公告的实体类
 */
public class NoticeEntity implements Serializable {

	public String resultCode;
	public String resultDes;
	public List<NoticeData> data;
}
