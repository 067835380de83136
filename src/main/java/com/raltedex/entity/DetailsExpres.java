/*
 * Parses one emoticon mapping, a key to look for in text and an image value; both keys are
 * required, and a missing one throws JSONException.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情：内容中的 [..key] 替换为图片 value
 */
public class DetailsExpres {
	private String key;
	private String value;//表情图片地址

	public DetailsExpres(JSONObject json) throws JSONException {
		key = json.getString("key");
		value = json.getString("value");
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
