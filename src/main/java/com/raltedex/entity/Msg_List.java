package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信：message 列表中的会话（mlid、tuser_name、msg_count），msgview 中的单条私信（可不带这三项）
 */
public class Msg_List {
	private int mlid;
	private String user_avatar;
	private String user_name;
	private String tuser_name;	//收信人
	private int msg_count;
	private String content;
	private String time;
	private List<DetailsExpres> expres = new ArrayList<DetailsExpres>();

	public Msg_List(JSONObject json) throws JSONException {
		user_avatar = json.getString("user_avatar");
		user_name = json.getString("user_name");
		content = json.getString("content");
		time = json.getString("time");
		if (json.has("mlid")) {
			mlid = json.getInt("mlid");
		}
		if (json.has("tuser_name")) {
			tuser_name = json.getString("tuser_name");
		}
		if (json.has("msg_count")) {
			msg_count = json.getInt("msg_count");
		}
		if (json.has("parse_expres")) {
			JSONArray jsonArray = json.getJSONArray("parse_expres");
			for (int i = 0; i < jsonArray.length(); i++) {
				expres.add(new DetailsExpres(jsonArray.getJSONObject(i)));
			}
		}
	}

	public int getMlid() {
		return mlid;
	}

	public void setMlid(int mlid) {
		this.mlid = mlid;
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

	public String getTuser_name() {
		return tuser_name;
	}

	public void setTuser_name(String tuser_name) {
		this.tuser_name = tuser_name;
	}

	public int getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(int msg_count) {
		this.msg_count = msg_count;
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

	public void setExpres(List<DetailsExpres> expres) {
		this.expres = expres;
	}
}
