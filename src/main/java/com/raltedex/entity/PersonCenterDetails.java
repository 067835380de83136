/*
 * Parses the user header of a personal home page. All seven keys are required: uid, user_name,
 * user_avatar and the fans, goods, photos and collects counts. One missing key makes the
 * constructor throw JSONException, so the header is either complete or not built at all.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页头部的用户信息（home_user）
 */
public class PersonCenterDetails {
	private int uid;
	private String user_name;
	private String user_avatar;
	private int fans;		//粉丝数
	/**
	 * goods here is a count, not a Goods object.
	 */
	private int goods;		//商品数
	private int photos;		//照片数
	private int collects;	//喜欢数

	public PersonCenterDetails(JSONObject json) throws JSONException {
		uid = json.getInt("uid");
		user_name = json.getString("user_name");
		user_avatar = json.getString("user_avatar");
		fans = json.getInt("fans");
		goods = json.getInt("goods");
		photos = json.getInt("photos");
		collects = json.getInt("collects");
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getGoods() {
		return goods;
	}

	public void setGoods(int goods) {
		this.goods = goods;
	}

	public int getPhotos() {
		return photos;
	}

	public void setPhotos(int photos) {
		this.photos = photos;
	}

	public int getCollects() {
		return collects;
	}

	public void setCollects(int collects) {
		this.collects = collects;
	}
}
