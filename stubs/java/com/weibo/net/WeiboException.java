package com.weibo.net;

/**
 * Stand-in for the Sina Weibo SDK's WeiboException.
 */
public class WeiboException extends Exception {
	public WeiboException(Exception cause) {
		super(cause);
	}
}
