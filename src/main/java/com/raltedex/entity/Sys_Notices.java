/*
 * Parses one system notice whose title, content and time are all required strings; a missing key
 * throws JSONException. content is kept as the raw HTML string and is not converted here.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知，content 为HTML，在本地显示
 */
public class Sys_Notices {
	private String title;
	private String content;
	private String time;

	public Sys_Notices(JSONObject json) throws JSONException {
		title = json.getString("title");
		content = json.getString("content");
		time = json.getString("time");
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
