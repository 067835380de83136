/*
 * Parses a home-page list row, reusing the ad parser for type, img and the optional jump fields.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页列表项：与广告相同的跳转字段，另有副标题、描述和热门/最新标记（缺省为0）
 */
public class ListViewIndex extends Advs {
	private String vice_name;
	private String desc;
	private int is_hot;
	private int is_new;

	public ListViewIndex(JSONObject json) throws JSONException {
		super(json);
		// The parent treats name as optional, but this getString makes it required for list rows
		// and throws when it is absent.
		setName(json.getString("name"));
		// vice_name and desc are required too; is_hot and is_new stay 0 unless present.
		vice_name = json.getString("vice_name");
		desc = json.getString("desc");
		if (json.has("is_hot")) {
			is_hot = json.getInt("is_hot");
		}
		if (json.has("is_new")) {
			is_new = json.getInt("is_new");
		}
	}

	public String getVice_name() {
		return vice_name;
	}

	public void setVice_name(String vice_name) {
		this.vice_name = vice_name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}
}
