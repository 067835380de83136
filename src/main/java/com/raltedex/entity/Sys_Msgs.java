/*
 * Parses one system message summary, its id, title and time, all required; a missing key throws
 * JSONException.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息，详情用 mid 通过 msgview 获取
 */
public class Sys_Msgs {
	/**
	 * The key used to fetch the full message.
	 */
	private int mid;
	private String title;
	private String time;

	public Sys_Msgs(JSONObject json) throws JSONException {
		mid = json.getInt("mid");
		title = json.getString("title");
		time = json.getString("time");
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
