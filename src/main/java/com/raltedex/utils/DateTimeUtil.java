package com.raltedex.utils;

/**
 * 时间工具
 */
public class DateTimeUtil {
	/** 从现在起 seconds 秒后的时间（秒） */
	public static Long getEndTime(int seconds) {
		return System.currentTimeMillis() / 1000 + seconds;
	}
}
