/*
 * Parses one comment on a share. user_avatar, user_name, content and time are required strings,
 * and the optional parse_expres array becomes DetailsExpres entries in array order. Subclasses for
 * comments on the user's shares and for private messages call this constructor first, then read
 * their own keys.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享的一条评论；没有 parse_expres 时表情列表为空（不为null）
 */
public class DetailsCommentsList {
	private String user_avatar;
	private String user_name;
	private String content;
	private String time;
	private List<DetailsExpres> expres = new ArrayList<DetailsExpres>();

	public DetailsCommentsList(JSONObject json) throws JSONException {
		user_avatar = json.getString("user_avatar");
		user_name = json.getString("user_name");
		content = json.getString("content");
		time = json.getString("time");
		// When parse_expres is present it must be an array of objects; any other shape throws, and
		// the whole comment is not built.
		if (json.has("parse_expres")) {
			JSONArray jsonArray = json.getJSONArray("parse_expres");
			for (int i = 0; i < jsonArray.length(); i++) {
				expres.add(new DetailsExpres(jsonArray.getJSONObject(i)));
			}
		}
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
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

	public List<DetailsExpres> getExpres() {
		return expres;
	}

	/**
	 * Replaces the list object itself; passing null would make getExpres return null.
	 */
	public void setExpres(List<DetailsExpres> expres) {
		this.expres = expres;
	}
}
