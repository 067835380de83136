/*
 * Parses one user row for the follower and expert lists. uid, user_name, user_avatar, fans and
 * is_follow are required, and a missing one makes the constructor throw JSONException. introduce
 * and desc are read only when present.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户列表项（粉丝、达人、选择粉丝）；introduce（粉丝列表）和 desc（达人列表）可缺省，缺省为null
 */
public class MyFansItems {
	private int uid;
	private String user_name;
	private String user_avatar;
	private int fans;			//粉丝数
	private String introduce;
	private String desc;
	private int is_follow;		//1 已关注

	public MyFansItems(JSONObject json) throws JSONException {
		uid = json.getInt("uid");
		user_name = json.getString("user_name");
		user_avatar = json.getString("user_avatar");
		fans = json.getInt("fans");
		is_follow = json.getInt("is_follow");
		// An absent key leaves introduce or desc null, so display code must null-check whichever
		// one it shows.
		if (json.has("introduce")) {
			introduce = json.getString("introduce");
		}
		if (json.has("desc")) {
			desc = json.getString("desc");
		}
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}
}
