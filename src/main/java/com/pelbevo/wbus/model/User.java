/*
 * The signed-in user as the preferences keep it: id, name, phone, password, address, head image
 * path, points, sign date and session. UserInfoActivity loads it, edits it and saves it back, and
 * saves a new User on logout.
 */
package com.pelbevo.wbus.model;

/* *
 * 文件名User.java的解释：用户的实体
 */
public class User {

	/**
	 * Strings start empty rather than null, so a fresh User reads as all blank, and its head file
	 * name becomes just ".png".
	 */
	private String userId = "";// 用户id
	private String userName = "";// 用户名
	private String phone = "";// 手机号
	private String password = "";// 密码
	private String address = "";// 地址
	private String headImagePath = "";// 头像地址
	/**
	 * Starts at 0 for a fresh User.
	 */
	private int score;// 积分
	private String signDate = "";// 签到日期
	private String session = "";// 会话id

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeadImagePath() {
		return headImagePath;
	}

	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getSignDate() {
		return signDate;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

}
