/*
 * A HashMap from String keys to Object values that adds nothing beyond its own type name.
 */
package com.raltedex.entity;

import java.util.HashMap;

/**
 * JSON对象转换得到的键值表
 */
public class FHashMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
