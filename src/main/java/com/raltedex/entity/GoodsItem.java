/*
 * Parses a search category: name and bg are required strings, and each object in the optional tags
 * array becomes a GoodsItemTags in array order. A missing name or bg throws JSONException, and so
 * does a tags value that is not an array of objects.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索分类：背景图、名称和标签；没有 tags 时标签列表为空（不为null）
 */
public class GoodsItem {
	private String name;
	private String bg;
	/**
	 * Created here so a category with no tags still returns an empty list.
	 */
	private List<GoodsItemTags> listItemTags = new ArrayList<GoodsItemTags>();

	public GoodsItem(JSONObject json) throws JSONException {
		name = json.getString("name");
		bg = json.getString("bg");
		if (json.has("tags")) {
			JSONArray jsonArray = json.getJSONArray("tags");
			for (int i = 0; i < jsonArray.length(); i++) {
				listItemTags.add(new GoodsItemTags(jsonArray.getJSONObject(i)));
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public List<GoodsItemTags> getListItemTags() {
		return listItemTags;
	}

	public void setListItemTags(List<GoodsItemTags> listItemTags) {
		this.listItemTags = listItemTags;
	}
}
