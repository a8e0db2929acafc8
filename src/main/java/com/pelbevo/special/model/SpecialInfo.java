package com.pelbevo.special.model;

/**
 * 专车列表中的一辆车
 */
public class SpecialInfo {

	private String id;
	private String link; // 详情页地址
	private String name;
	private String pic; // 图片地址
	private String price;

	public void setId(String id) {
		this.id = id;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
