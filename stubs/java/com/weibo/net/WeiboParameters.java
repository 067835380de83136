package com.weibo.net;

import java.util.HashMap;

/**
 * Stand-in for the Sina Weibo SDK's WeiboParameters: request parameters by name.
 */
public class WeiboParameters {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
