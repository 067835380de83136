package com.weibo.net;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo SDK's Utility (no network): openUrl answers the users/show profile of the
 * "uid" parameter.
 */
public class Utility {
	public static String openUrl(Context context, String url, String method, WeiboParameters params,
			AccessToken token) throws WeiboException {
		String uid = params.getValue("uid");
		try {
			return new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid)
					.put("screen_name", "微博用户" + uid).put("name", "微博用户" + uid).put("location", "北京")
					.put("gender", "m").put("profile_image_url", "").toString();
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}
}
