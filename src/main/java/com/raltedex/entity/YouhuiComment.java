/*
 * Plain holder for one coupon review: coupon title, review text, reviewer name and formatted
 * creation time. It has no JSON constructor, so every field stays null until its setter is called.
 */
package com.raltedex.entity;

/**
 * 优惠券点评
 */
public class YouhuiComment {
	private String youhui_title;
	private String content;
	private String user_name;
	private String create_time_format;

	public String getYouhui_title() {
		return youhui_title;
	}

	public void setYouhui_title(String youhui_title) {
		this.youhui_title = youhui_title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCreate_time_format() {
		return create_time_format;
	}

	public void setCreate_time_format(String create_time_format) {
		this.create_time_format = create_time_format;
	}
}
