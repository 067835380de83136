/*
 * Holds one entry of a txt_tags array. The constructor reads tag_name and is_hot and throws
 * JSONException if either is missing. count stays 0 until setCount is called.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhanShiXMLtags {

	private String tag_name;

	private int is_hot;

	private int count;

	public ZhanShiXMLtags(JSONObject jsonObject) throws JSONException {
		super();
		this.tag_name = jsonObject.getString("tag_name");
		this.is_hot = jsonObject.getInt("is_hot");
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
