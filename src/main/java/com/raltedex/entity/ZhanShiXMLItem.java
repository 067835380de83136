/*
 * Holds one entry of an img_tags array. The constructor reads share_id, tag_name and img and
 * throws JSONException if any is missing.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhanShiXMLItem {

	private int share_id;
	
	private String tag_name;

	/**
	 * Not read by the constructor, so it stays 0 until setIs_tag is called.
	 */
	private int is_tag;

	private String img;

	public ZhanShiXMLItem(JSONObject jsonObject) throws JSONException {
		super();
		this.share_id = jsonObject.getInt("share_id");
		this.tag_name = jsonObject.getString("tag_name");
		this.img = jsonObject.getString("img");
	}

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public int getIs_tag() {
		return is_tag;
	}

	public void setIs_tag(int is_tag) {
		this.is_tag = is_tag;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
