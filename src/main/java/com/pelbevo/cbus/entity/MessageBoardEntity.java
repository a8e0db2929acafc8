/*
 * Holds one message-board post and its reply as four text fields with no logic. messageDate stays
 * an unparsed string, so any sorting or formatting is left to callers.
 */
package com.pelbevo.cbus.entity;

/**
 * 留言板一条留言
 */
public class MessageBoardEntity {

	private String messageContent;
	private String messageDate;
	private String replyContent;
	private String userName;

	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public String getMessageDate() {
		return messageDate;
	}
	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
