package com.weibo.net;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's Weibo (no OAuth dialog, no network): authorize answers at once with a
 * token made from the consumer key and a local counter, and a uid that stays the same for the same key.
 */
public class Weibo {
	private static Weibo instance;
	private String app_key;
	private int count;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String key, String secret) {
		app_key = key;
	}

	// 无授权页面，不需要回调地址
	public void setRedirectUrl(String url) {
	}

	// 无真实接口调用，不保存
	public void setAccessToken(AccessToken token) {
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		int hash = String.valueOf(app_key).hashCode() & 0x7fffffff;
		Bundle values = new Bundle();
		values.putString("access_token", "2.00" + Integer.toHexString(hash) + "_" + (++count));
		values.putString("expires_in", "86400");
		values.putString("uid", String.valueOf(1000000000L + hash % 1000000000L));
		listener.onComplete(values);
	}
}
