/*
 * Parses a comment on one of the user's shares: the parent reads the common comment fields, and
 * this class adds the required scontent key.
 */
package com.raltedex.entity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对我的分享的评论：分享评论的字段，加上 scontent（原分享内容）
 */
public class CommentMysItems extends DetailsCommentsList {
	private String scontent;

	public CommentMysItems(JSONObject json) throws JSONException {
		super(json);
		scontent = json.getString("scontent");
	}

	public String getScontent() {
		return scontent;
	}

	public void setScontent(String scontent) {
		this.scontent = scontent;
	}

	/**
	 * Returns the same list object as getExpres, so changes made through either are shared.
	 */
	public List<DetailsExpres> getExpresList() {
		return getExpres();
	}
}
