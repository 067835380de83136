/*
 * Turns one JSON record of a user's share into a plain object, filled once in the constructor and
 * then exposed through getters and setters. The constructor reads the top-level scalar keys first,
 * then four optional sections in a fixed order: the posting user, the image array, the parsed
 * expression array, and a nested relay_share object with its own content, user name, images and
 * expressions. Each optional section is parsed on its own, so a bad section leaves only its own
 * fields null or partly filled. The setters change fields without any checks.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterItems {
	private int share_id;
	private int uid;
	private int parent_id;
	private String user_name;
	private String user_avatar;
	private String content;
	private int relay_count;
	private int collect_count;
	private int comment_count;
	private String time;
	private String is_relay;
	/**
	 * Null when the record has no "imgs" key and empty when the array is empty, so callers must
	 * tell these two cases apart before iterating.
	 */
	private List<DetailsImgs> imgsList;
	private List<DetailsExpres> expresList;

	/**
	 * The relay_share_ fields are set only from a nested "relay_share" object and stay null when
	 * that key is absent.
	 */
	private String relay_share_content;
	private String relay_share_user_name;
	private List<DetailsImgs> relay_share_imgsList;
	private List<DetailsExpres> relay_share_expresList;

	/**
	 * Keys read with get before the first try block are required, and a missing or mistyped one throws
	 * JSONException out of the constructor. Each later section has its own try block, so a failure
	 * there leaves only that section's fields null or partly filled, and the sections after it
	 * still parse.
	 */
	public PersonCenterItems(JSONObject json) throws JSONException {
		share_id = json.getInt("share_id");
		// Unlike the keys around it, uid uses optInt, so a missing or non-numeric value yields 0
		// instead of ending the constructor with an exception.
		uid = json.optInt("uid");
		parent_id = json.getInt("parent_id");
		content = json.getString("content");
		relay_count = json.getInt("relay_count");
		collect_count = json.getInt("collect_count");
		comment_count = json.getInt("comment_count");
		time = json.getString("time");
		is_relay = json.getString("is_relay");

		try {
			// This catch discards its exception without printing it, so a "user" value that is not
			// an object leaves user_name and user_avatar null with nothing in the log.
			if (json.has("user")) {
				JSONObject userjson = json.getJSONObject("user");
				if (userjson.has("user_name")) {
					user_name = userjson.getString("user_name");
				}
				if (userjson.has("user_avatar")) {
					user_avatar = userjson.getString("user_avatar");
				}
			}

		} catch (Exception e) {
		}

		try {
			if (json.has("imgs")) {
				JSONArray jsonArray = json.getJSONArray("imgs");
				// The list is assigned before the loop, so if element 2 of a four-element array is
				// not a JSON object the cast throws, the catch prints it, and imgsList keeps only
				// elements 0 and 1.
				imgsList = new ArrayList<DetailsImgs>();
				int i = 0;
				while (i < jsonArray.length()) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					DetailsImgs detailsimgs = new DetailsImgs(jsonObject);
					imgsList.add(detailsimgs);
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (json.has("parse_expres")) {
				JSONArray jsonArray = json.getJSONArray("parse_expres");
				expresList = new ArrayList<DetailsExpres>();
				int i = 0;
				while (i < jsonArray.length()) {
					// A failing element here also stops the loop, and the DetailsExpres items
					// built before it stay in expresList.
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					DetailsExpres Expres = new DetailsExpres(jsonObject);
					expresList.add(Expres);
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			if (json.has("relay_share")) {
				JSONObject relayjson = json.getJSONObject("relay_share");
				// Inside relay_share, content is read with getString and comes first, so if it is
				// missing the whole section is abandoned and every relay_share_ field stays null.
				relay_share_content = relayjson.getString("content");
				if (relayjson.has("user")) {
					JSONObject userjson = relayjson.getJSONObject("user");
					// A present "user" object must contain user_name; if it does not, content is
					// already set but the relay image and expression lists are never built,
					// because the shared catch ends the section.
					relay_share_user_name = userjson.getString("user_name");
				}

				if (relayjson.has("imgs")) {
					JSONArray jsonArray = relayjson.getJSONArray("imgs");
					relay_share_imgsList = new ArrayList<DetailsImgs>();
					int i = 0;
					while (i < jsonArray.length()) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						DetailsImgs detailsimgs = new DetailsImgs(jsonObject);
						relay_share_imgsList.add(detailsimgs);
						i++;
					}
				}

				// Runs only after the relay image loop has finished, so a bad image element also
				// leaves relay_share_expresList null.
				if (relayjson.has("parse_expres")) {
					JSONArray jsonArray = relayjson.getJSONArray("parse_expres");
					relay_share_expresList = new ArrayList<DetailsExpres>();
					int i = 0;
					while (i < jsonArray.length()) {
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						DetailsExpres Expres = new DetailsExpres(jsonObject);
						relay_share_expresList.add(Expres);
						i++;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getIs_relay() {
		return is_relay;
	}

	public void setIs_relay(String is_relay) {
		this.is_relay = is_relay;
	}

	public String getRelay_share_content() {
		return relay_share_content;
	}

	public void setRelay_share_content(String relay_share_content) {
		this.relay_share_content = relay_share_content;
	}

	public String getRelay_share_user_name() {
		return relay_share_user_name;
	}

	public void setRelay_share_user_name(String relay_share_user_name) {
		this.relay_share_user_name = relay_share_user_name;
	}

	public List<DetailsImgs> getRelay_share_imgsList() {
		return relay_share_imgsList;
	}

	public void setRelay_share_imgsList(List<DetailsImgs> relay_share_imgsList) {
		this.relay_share_imgsList = relay_share_imgsList;
	}

	public List<DetailsExpres> getRelay_share_expresList() {
		return relay_share_expresList;
	}

	public void setRelay_share_expresList(List<DetailsExpres> relay_share_expresList) {
		this.relay_share_expresList = relay_share_expresList;
	}

	public List<DetailsImgs> getImgsList() {
		return imgsList;
	}

	public void setImgsList(List<DetailsImgs> imgsList) {
		this.imgsList = imgsList;
	}

	public List<DetailsExpres> getExpresList() {
		return expresList;
	}

	public void setExpresList(List<DetailsExpres> expresList) {
		this.expresList = expresList;
	}

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}

	public int getRelay_count() {
		return relay_count;
	}

	public void setRelay_count(int relay_count) {
		this.relay_count = relay_count;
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

}
