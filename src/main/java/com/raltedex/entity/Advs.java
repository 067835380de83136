/*
 * Builds one advertisement from a JSON object. type and img are read with getInt and getString, so
 * a reply missing either throws JSONException and no object is built. id, name, url and share_id
 * are read only when present and otherwise stay 0 or null.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告：type 1..8 决定点击后的去向；id、name、url、share_id 只在对应类型需要，可缺省
 */
public class Advs {
	private int type;
	private int id;
	private String name;
	private String url;
	private int share_id;
	private String img;

	public Advs(JSONObject json) throws JSONException {
		type = json.getInt("type");
		img = json.getString("img");
		// has() guards each optional key, so an absent id or share_id stays 0 instead of throwing.
		if (json.has("id")) {
			id = json.getInt("id");
		}
		if (json.has("name")) {
			name = json.getString("name");
		}
		if (json.has("url")) {
			url = json.getString("url");
		}
		if (json.has("share_id")) {
			share_id = json.getInt("share_id");
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
