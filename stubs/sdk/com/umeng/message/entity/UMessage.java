package com.umeng.message.entity;

/**
 * Stand-in for the Umeng push UMessage: one pushed message (none arrives here).
 */
public class UMessage {
	public String title;
	public String text;
	public String custom;
}
