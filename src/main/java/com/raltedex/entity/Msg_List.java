/*
 * Parses a private-message row: the parent reads the common comment fields, and mlid, tuser_name
 * and msg_count are optional.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信：message 列表中的会话（mlid、tuser_name、msg_count），msgview 中的单条私信（可不带这三项）；
 * 头像、用户名、内容、表情、时间同分享评论
 */
public class Msg_List extends DetailsCommentsList {
	private int mlid;
	private String tuser_name;	//收信人
	private int msg_count;

	public Msg_List(JSONObject json) throws JSONException {
		super(json);
		// optInt gives 0 and the explicit null fallback gives null for an absent key, so a single
		// message from msgview reads as mlid 0, tuser_name null and msg_count 0.
		mlid = json.optInt("mlid");
		tuser_name = json.optString("tuser_name", null);
		msg_count = json.optInt("msg_count");
	}

	public int getMlid() {
		return mlid;
	}

	public void setMlid(int mlid) {
		this.mlid = mlid;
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
}
