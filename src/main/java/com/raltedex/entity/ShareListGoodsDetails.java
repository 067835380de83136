/*
 * Builds the detail view of one share from a JSON object: scalar fields, optional source and
 * share_content text, and lists of expressions, images, collects and comments. Nothing is caught,
 * so any missing required key, wrong type or failing element constructor throws out of the
 * constructor and no object is produced. Comments from two sources, share_comments and
 * goods_comments, are merged into one list in that order.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareListGoodsDetails {
	private int share_id;
	private String user_name;
	private String source;
	private String content;
	private List<DetailsImgs> detailsImgs;
	private int collect_count;
	private int comment_count;
	private String time;
	private String user_avatar;
	private int uid;
	private List<DetailsExpres> expres;
	private int is_follow_user;
	private int is_collect_share;

	private String share_content;
	private List<DetailsCollects> collectsList;
	private List<DetailsCommentsList> commentsList;

	public ShareListGoodsDetails(JSONObject json) throws JSONException {

		// Required keys: a missing or wrongly typed share_id, user_name, content, either count,
		// time, user_avatar, uid or either flag throws JSONException.
		share_id = json.getInt("share_id");
		user_name = json.getString("user_name");
		// source and share_content are optional and stay null when their key is absent.
		if (json.has("source")) {
			source = json.getString("source");
		}
		content = json.getString("content");
		collect_count = json.getInt("collect_count");
		comment_count = json.getInt("comment_count");
		time = json.getString("time");
		user_avatar = json.getString("user_avatar");
		uid = json.getInt("uid");
		is_follow_user = json.getInt("is_follow_user");
		is_collect_share = json.getInt("is_collect_share");

		if (json.has("share_content")) {
			share_content = json.getString("share_content");
		}

		// expres, detailsImgs and collectsList are created only when their key exists, so each can
		// be null; an empty array gives an empty list.
		if (json.has("parse_expres")) {
			JSONArray jsonArray = json.getJSONArray("parse_expres");
			expres = new ArrayList<DetailsExpres>();
			int i = 0;
			while (i < jsonArray.length()) {
				// opt returns the element uncast; a non-object element makes this cast throw
				// ClassCastException, which is not a JSONException and also leaves the
				// constructor.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				DetailsExpres expresItem = new DetailsExpres(jsonObject);
				expres.add(expresItem);
				i++;
			}
		}

		if (json.has("imgs")) {
			JSONArray jsonArray = json.getJSONArray("imgs");
			detailsImgs = new ArrayList<DetailsImgs>();
			int i = 0;
			while (i < jsonArray.length()) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				DetailsImgs img = new DetailsImgs(jsonObject);
				detailsImgs.add(img);
				i++;
			}
		}

		if (json.has("collects")) {
			JSONArray jsonArray = json.getJSONArray("collects");
			collectsList = new ArrayList<DetailsCollects>();
			int i = 0;
			while (i < jsonArray.length()) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				DetailsCollects collect = new DetailsCollects(jsonObject);
				collectsList.add(collect);
				i++;
			}
		}

		// commentsList is created whether or not any comment key exists, so unlike the other lists
		// it is never null after construction, only empty.
		commentsList = new ArrayList<DetailsCommentsList>();
		if (json.has("share_comments")) {
			JSONObject commentsjson = json.getJSONObject("share_comments");
			// A share_comments object without "list" adds nothing, but the value itself must be a
			// JSON object or getJSONObject throws.
			if (commentsjson.has("list")) {
				JSONArray listjson = commentsjson.getJSONArray("list");
				int i = 0;
				while (i < listjson.length()) {
					JSONObject itemjson = (JSONObject) listjson.opt(i);
					DetailsCommentsList item = new DetailsCommentsList(itemjson);
					commentsList.add(item);
					i++;
				}
			}
		}

		// Goods comments are appended after share comments: with 2 share comments and 3 goods
		// comments the list holds 5 entries, indices 0 to 1 from share_comments and 2 to 4 from
		// goods_comments, with nothing marking which source an entry came from.
		if (json.has("goods_comments")) {
			JSONObject commentsjson = json.getJSONObject("goods_comments");
			if (commentsjson.has("list")) {
				JSONArray listjson = commentsjson.getJSONArray("list");
				int i = 0;
				while (i < listjson.length()) {
					JSONObject itemjson = (JSONObject) listjson.opt(i);
					DetailsCommentsList item = new DetailsCommentsList(itemjson);
					commentsList.add(item);
					i++;
				}
			}
		}

	}

	public List<DetailsExpres> getExpres() {
		return expres;
	}

	public void setExpres(List<DetailsExpres> expres) {
		this.expres = expres;
	}

	public int getIs_follow_user() {
		return is_follow_user;
	}

	public void setIs_follow_user(int is_follow_user) {
		this.is_follow_user = is_follow_user;
	}

	public int getIs_collect_share() {
		return is_collect_share;
	}

	public void setIs_collect_share(int is_collect_share) {
		this.is_collect_share = is_collect_share;
	}

	public List<DetailsCollects> getCollectsList() {
		return collectsList;
	}

	public void setCollectsList(List<DetailsCollects> collectsList) {
		this.collectsList = collectsList;
	}

	public List<DetailsCommentsList> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(List<DetailsCommentsList> commentsList) {
		this.commentsList = commentsList;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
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

	public void setShare_Content(String share_content) {
		this.share_content = share_content;
	}

	public String getShare_Content() {
		return share_content;
	}

	public int getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<DetailsImgs> getDetailsImgs() {
		return detailsImgs;
	}

	public void setDetailsImgs(List<DetailsImgs> detailsImgs) {
		this.detailsImgs = detailsImgs;
	}

}
