/*
 * Plain data holder for a travel agency's id, name and image address, each stored and returned
 * unchanged by its getter and setter.
 */
package com.pelbevo.travel.model;

/**
 * 旅行社
 */
public class TravelInfo {

	private String id;
	private String name;
	private String image; // 图片地址

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
