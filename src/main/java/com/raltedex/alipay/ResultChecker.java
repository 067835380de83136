/*
 * Splits a payment result string into named parts, then splits the result part into key/value
 * fields, and answers every query from those two maps. Example:
 * resultStatus={9000};memo={};result={success="true"&sign="x"} gives resultStatus 9000, an empty
 * memo, and the fields success=true and sign=x. For that input isPayOk is true and checkSign
 * returns RESULT_CHECK_SIGN_FAILED.
 */
package com.raltedex.alipay;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付结果 resultStatus={...};memo={...};result={key="value"&...}
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	/**
	 * The lazy body stops at the first closing brace that is followed by another key={ or by the
	 * end, so braces inside a value stay part of it.
	 */
	private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	/**
	 * Optional quotes around a value are dropped; a value ends at the next &key= or at the end.
	 */
	private static final Pattern PAIR = Pattern.compile("(\\w+)=\"?(.*?)\"?(?=&\\w+=|$)", Pattern.DOTALL);

	private final Map<String, String> parts = new HashMap<String, String>();
	private final Map<String, String> values = new HashMap<String, String>();

	public ResultChecker(String content) {
		read(PART, content, parts);
		// With no result part the field map stays empty and every getValue returns null.
		if (parts.get("result") != null) {
			read(PAIR, parts.get("result"), values);
		}
	}

	private static void read(Pattern pattern, String text, Map<String, String> map) {
		for (Matcher m = pattern.matcher(text); m.find();) {
			// A repeated key keeps its last value.
			map.put(m.group(1), m.group(2));
		}
	}

	public String getResultStatus() {
		return parts.get("resultStatus");
	}

	public String getMemo() {
		return parts.get("memo");
	}

	/** result 中的字段，如 out_trade_no */
	public String getValue(String key) {
		return values.get(key);
	}

	/** 9000 且 result 中 success="true" 才算支付成功 */
	public boolean isPayOk() {
		return "9000".equals(getResultStatus()) && "true".equals(getValue("success"));
	}

	/** 结果未带签名则无可验；带签名但本地没有支付宝公钥，无法验证，按验签失败处理 */
	public int checkSign() {
		return getValue("sign") == null ? RESULT_INVALID_PARAM : RESULT_CHECK_SIGN_FAILED;
	}
}
