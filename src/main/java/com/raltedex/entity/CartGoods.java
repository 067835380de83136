/*
 * Plain holder for one cart line: cart id, goods id, two attribute ids, quantity, purchase limit
 * and the Goods object. Both this class and Goods are Serializable, so a line serializes together
 * with its goods. Fields start at 0 or null and are filled only through the setters.
 */
package com.raltedex.entity;

import java.io.Serializable;

/**
 * 购物车中的一行：商品加两个属性
 */
public class CartGoods implements Serializable {
	private static final long serialVersionUID = 1L;
	private int cart_id;
	/**
	 * The goods and attribute ids are Strings while cart_id is an int, so comparing the ids needs
	 * equals, not ==.
	 */
	private String goods_id;
	private String attr_id_a;
	private String attr_id_b;
	private int num;			//数量
	private int limit_num;		//限购数，0 为不限
	private Goods goods;

	public int getCart_id() {
		return cart_id;
	}

	public void setCart_id(int cart_id) {
		this.cart_id = cart_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getAttr_id_a() {
		return attr_id_a;
	}

	public void setAttr_id_a(String attr_id_a) {
		this.attr_id_a = attr_id_a;
	}

	public String getAttr_id_b() {
		return attr_id_b;
	}

	public void setAttr_id_b(String attr_id_b) {
		this.attr_id_b = attr_id_b;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}
}
