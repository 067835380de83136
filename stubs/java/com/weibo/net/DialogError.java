package com.weibo.net;

/**
 * Stand-in for the Sina Weibo SDK's DialogError (an error of the authorize dialog).
 */
public class DialogError extends Throwable {
}
