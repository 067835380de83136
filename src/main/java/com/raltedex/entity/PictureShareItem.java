/*
 * Parses one waterfall tile with a share id, an image URL and a height, all three required. The
 * four layout fields start at 0 and mean something only after a layout pass has called their
 * setters.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 瀑布流中的一张分享图片；layout_* 由 FWThumbsView 排版时填写，不来自JSON
 */
public class PictureShareItem {
	private int share_id;
	private String img;
	/**
	 * The height as sent by the server; layout_h holds the height after layout and can differ from
	 * it.
	 */
	private int height;

	private int layout_w;
	private int layout_h;
	private int layout_x;
	private int layout_y;

	public PictureShareItem(JSONObject json) throws JSONException {
		share_id = json.getInt("share_id");
		img = json.getString("img");
		height = json.getInt("height");
	}

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getLayout_w() {
		return layout_w;
	}

	public void setLayout_w(int layout_w) {
		this.layout_w = layout_w;
	}

	public int getLayout_h() {
		return layout_h;
	}

	public void setLayout_h(int layout_h) {
		this.layout_h = layout_h;
	}

	public int getLayout_x() {
		return layout_x;
	}

	public void setLayout_x(int layout_x) {
		this.layout_x = layout_x;
	}

	public int getLayout_y() {
		return layout_y;
	}

	public void setLayout_y(int layout_y) {
		this.layout_y = layout_y;
	}
}
