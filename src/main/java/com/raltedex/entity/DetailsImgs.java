/*
 * Parses one image of a share. id, img and small_img are required and throw JSONException when
 * missing. price_format, type, goods_url and name are read with optString, so an absent key gives
 * an empty string, never null.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享中的一张图片；price_format、type、goods_url、name 可缺省，缺省时为 ""
 */
public class DetailsImgs {
	private int id;
	private String img;
	private String small_img;
	private String price_format;
	private String type;		//"g" 为商品
	private String goods_url;
	private String name;

	public DetailsImgs(JSONObject json) throws JSONException {
		id = json.getInt("id");
		img = json.getString("img");
		small_img = json.getString("small_img");
		// Callers test these four fields for "" rather than null; for example, an image with no
		// type key gets "", which does not equal "g".
		price_format = json.optString("price_format");
		type = json.optString("type");
		goods_url = json.optString("goods_url");
		name = json.optString("name");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSmall_img() {
		return small_img;
	}

	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}

	public String getPrice_format() {
		return price_format;
	}

	public void setPrice_format(String price_format) {
		this.price_format = price_format;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGoods_url() {
		return goods_url;
	}

	public void setGoods_url(String goods_url) {
		this.goods_url = goods_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
