/*
 * Parses one user who liked a share; uid and user_avatar are both required, and a missing key
 * makes the constructor throw JSONException.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喜欢此分享的用户
 */
public class DetailsCollects {
	private int uid;
	private String user_avatar;

	public DetailsCollects(JSONObject json) throws JSONException {
		uid = json.getInt("uid");
		user_avatar = json.getString("user_avatar");
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
}
