/*
 * Serializable holder for a single goods flag, has_cart, which is 0 until set.
 */
package com.raltedex.entity;

import java.io.Serializable;

/**
 * 购物车中的商品；has_cart 为0的商品不使用购物车（加入时清空购物车）
 */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;
	private int has_cart;

	public int getHas_cart() {
		return has_cart;
	}

	public void setHas_cart(int has_cart) {
		this.has_cart = has_cart;
	}
}
