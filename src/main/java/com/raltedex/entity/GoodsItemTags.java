/*
 * Parses one tag of a search category; tag_name is required, and a missing key throws
 * JSONException.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索分类下的标签
 */
public class GoodsItemTags {
	private String tag_name;

	public GoodsItemTags(JSONObject json) throws JSONException {
		tag_name = json.getString("tag_name");
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
