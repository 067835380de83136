package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对我的分享的评论；scontent 为原分享内容；没有 parse_expres 时表情列表为空（不为null）
 */
public class CommentMysItems {
	private String user_avatar;
	private String user_name;
	private String time;
	private String content;
	private String scontent;
	private List<DetailsExpres> expresList = new ArrayList<DetailsExpres>();

	public CommentMysItems(JSONObject json) throws JSONException {
		user_avatar = json.getString("user_avatar");
		user_name = json.getString("user_name");
		time = json.getString("time");
		content = json.getString("content");
		scontent = json.getString("scontent");
		if (json.has("parse_expres")) {
			JSONArray jsonArray = json.getJSONArray("parse_expres");
			for (int i = 0; i < jsonArray.length(); i++) {
				expresList.add(new DetailsExpres(jsonArray.getJSONObject(i)));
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScontent() {
		return scontent;
	}

	public void setScontent(String scontent) {
		this.scontent = scontent;
	}

	public List<DetailsExpres> getExpresList() {
		return expresList;
	}

	public void setExpresList(List<DetailsExpres> expresList) {
		this.expresList = expresList;
	}
}
