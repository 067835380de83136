package com.raltedex.utils;

import java.security.MessageDigest;

/**
 * 公共方法
 */
public class Comm {
	/** 字符串的MD5（十六进制），用作缓存文件名 */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
