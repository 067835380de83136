/*
 * Builds a category record from a JSON object. Seven scalar keys are read unconditionally and
 * share_count only when present. The optional img_tags and txt_tags arrays become lists by handing
 * each element to the JSON constructor of ZhanShiXMLItem or ZhanShiXMLtags. Every field then has a
 * plain getter and setter.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhanShiXML {

	private int cate_id;
	
	private String cate_name;
	
	private String short_name;
	
	private String cate_code;
	
	private String cate_icon;
	
	private String desc;
	
	private int create_time;
	
	private int share_count;
	
	private List<ZhanShiXMLItem> ZhanShiXMLItem;
	
	private List<ZhanShiXMLtags> ZhanShiXMLtags;

	/**
	 * Throws JSONException when any of the seven unconditionally read keys is missing, so no
	 * instance exists without them.
	 */
	public ZhanShiXML(JSONObject jsonObject)throws JSONException {
		super();
		this.cate_id =jsonObject.getInt("cate_id");
		this.cate_name =jsonObject.getString("cate_name");
		this.short_name =jsonObject.getString("short_name");
		this.cate_code =jsonObject.getString("cate_code");
		this.cate_icon =jsonObject.getString("cate_icon");
		this.desc =jsonObject.getString("desc");
		this.create_time =jsonObject.getInt("create_time");
		// When share_count is absent the field keeps its default of 0.
		if (jsonObject.has("share_count")){
			this.share_count =jsonObject.getInt("share_count");
		}
		
		// A failure while reading img_tags is caught and dropped. The list is assigned before the
		// loop, so if the third element fails, the list keeps the first two. If the key is absent,
		// the list stays null.
		try {
			
			if (jsonObject.has("img_tags")){
				JSONArray jsonArray =jsonObject.getJSONArray("img_tags");
				ZhanShiXMLItem =new ArrayList<ZhanShiXMLItem>();
				for (int i = 0; i <jsonArray.length(); i++) {
					// An element that is not a JSON object makes this cast throw, which ends the
					// loop through the catch below.
					JSONObject itemJson = (JSONObject) jsonArray.opt(i);
					ZhanShiXMLItem item=new ZhanShiXMLItem(itemJson);
					this.ZhanShiXMLItem.add(item);
				}
				
			}
			
		} catch (Exception e) {
		}

		// This block parses txt_tags on its own, so a failure in the img_tags block above does not
		// stop it, and the reverse also holds.
		try {

			if (jsonObject.has("txt_tags")) {
				JSONArray jsonArray = jsonObject.getJSONArray("txt_tags");
				ZhanShiXMLtags = new ArrayList<ZhanShiXMLtags>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJson = (JSONObject) jsonArray.opt(i);
					ZhanShiXMLtags tag = new ZhanShiXMLtags(itemJson);
					this.ZhanShiXMLtags.add(tag);
				}

			}

		} catch (Exception e) {
		}
		
	}
	
	
	
	public int getCate_id() {
		return cate_id;
	}

	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public String getCate_code() {
		return cate_code;
	}

	public void setCate_code(String cate_code) {
		this.cate_code = cate_code;
	}

	public String getCate_icon() {
		return cate_icon;
	}

	public void setCate_icon(String cate_icon) {
		this.cate_icon = cate_icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	

	/**
	 * Returns null when img_tags was absent. Otherwise it returns the held list itself, so
	 * callers' changes affect this object.
	 */
	public List<ZhanShiXMLItem> getZhanShiXMLItem() {
		return ZhanShiXMLItem;
	}

	public void setZhanShiXMLItem(List<ZhanShiXMLItem> zhanShiXMLItem) {
		ZhanShiXMLItem = zhanShiXMLItem;
	}

	public List<ZhanShiXMLtags> getZhanShiXMLtags() {
		return ZhanShiXMLtags;
	}

	public void setZhanShiXMLtags(List<ZhanShiXMLtags> zhanShiXMLtags) {
		ZhanShiXMLtags = zhanShiXMLtags;
	}
	
}
