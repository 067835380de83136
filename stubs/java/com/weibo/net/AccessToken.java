package com.weibo.net;

/**
 * Stand-in for the Sina Weibo SDK's AccessToken: nothing reads it back, so it keeps nothing.
 */
public class AccessToken {
	public AccessToken(String token, String secret) {
	}

	public void setExpiresIn(String expiresIn) {
	}
}
