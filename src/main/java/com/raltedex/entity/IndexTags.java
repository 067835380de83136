/*
 * Parses one tag of a home-page topic; the name key is required, and a missing one throws
 * JSONException.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页专题下的标签
 */
public class IndexTags {
	private String name;

	public IndexTags(JSONObject json) throws JSONException {
		name = json.getString("name");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
