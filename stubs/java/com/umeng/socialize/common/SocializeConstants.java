package com.umeng.socialize.common;

/**
 * Stand-in for the Umeng social SDK's SocializeConstants: the app key the share button sets.
 */
public class SocializeConstants {
	public static String APPKEY;
}
