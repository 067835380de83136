/*
 * Parses one JSON feed item into its author id, counters, text and time, plus optional lists of
 * images and expressions. When a "relay_share" object is present, it also parses the content,
 * time, images and expressions of the shared original post. The required keys are read with getInt
 * and getString, which throw JSONException when a key is missing or has the wrong type. Each
 * optional array is built only when its key is present, so its list field stays null rather than
 * empty otherwise. The setters only replace fields after parsing.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowMeItems {
	private int uid;    //发表人ID
	private String content; //内容
	private int collect_count; //收藏数
	private int comment_count; //对此点评的所有点评数
	private int relay_count; //分享的数量
	private String time;//内容发表的日期
	
	private String relay_share_content; //被分享的内容
	private String relay_share_time;//被分享的内容发表的日期
	
	private List<DetailsImgs> imgsList;//动态图片
	private List<DetailsExpres> expresList;//动态表情
	private List<DetailsImgs> relay_share_imgsList;//原贴图片
	private List<DetailsExpres> relay_share_expresList;//原贴表情
	public FollowMeItems(JSONObject json_item) throws JSONException{
		// Any missing required key aborts construction with JSONException before the optional
		// parts are read.
		uid = json_item.getInt("uid");
		content = json_item.getString("content");
		collect_count = json_item.getInt("collect_count");
		comment_count = json_item.getInt("comment_count");
		relay_count = json_item.getInt("relay_count");
		time = json_item.getString("time");
		
		// imgsList stays null when "imgs" is absent, so callers must check for null rather than
		// emptiness.
		if(json_item.has("imgs")){
			JSONArray jsonArray = json_item.getJSONArray("imgs");
			imgsList = new ArrayList<DetailsImgs>();
			for(int i=0; i < jsonArray.length(); i++){
	  	        // Each element is cast to JSONObject; an entry that is not an object throws
	  	        // ClassCastException.
	  	        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
	  	        DetailsImgs imgs = new DetailsImgs(jsonObject);
	  	        imgsList.add(imgs);
		   }
		}
		
		// Expressions come from the "parse_expres" key, and expresList is null when that key is
		// absent.
		if(json_item.has("parse_expres")){
			JSONArray jsonArray = json_item.getJSONArray("parse_expres");
			expresList = new ArrayList<DetailsExpres>();
			for(int i=0; i < jsonArray.length(); i++){
	  	        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
	  	        DetailsExpres Expres = new DetailsExpres(jsonObject);
	  	        expresList.add(Expres);
		   }
		}
		
		// When "relay_share" is present, it must carry "content" and "time", or JSONException is
		// thrown.
		if(json_item.has("relay_share")){
			JSONObject json_relay_share = json_item.getJSONObject("relay_share");
			relay_share_content=json_relay_share.getString("content");
			relay_share_time=json_relay_share.getString("time");
			
			// The nested arrays follow the same rule as the top-level ones: each is built only if
			// present, else its list stays null.
			if(json_relay_share.has("imgs")){
				JSONArray jsonArray = json_relay_share.getJSONArray("imgs");
				relay_share_imgsList = new ArrayList<DetailsImgs>();
				for(int i=0; i < jsonArray.length(); i++){
		  	        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
		  	       DetailsImgs imgs = new DetailsImgs(jsonObject);
		  	       relay_share_imgsList.add(imgs);
			   }
			}
			
			if(json_relay_share.has("parse_expres")){
				JSONArray jsonArray = json_relay_share.getJSONArray("parse_expres");
				relay_share_expresList = new ArrayList<DetailsExpres>();
				for(int i=0; i < jsonArray.length(); i++){
		  	        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
		  	        DetailsExpres Expres = new DetailsExpres(jsonObject);
		  	      relay_share_expresList.add(Expres);
			   }
			}
			
		}
		
	}
	
	
	
	/**
	 * This and the other relay_share getters return null for items without a shared original.
	 */
	public String getRelay_share_time() {
		return relay_share_time;
	}



	public void setRelay_share_time(String relay_share_time) {
		this.relay_share_time = relay_share_time;
	}



	public String getRelay_share_content() {
		return relay_share_content;
	}



	public void setRelay_share_content(String relay_share_content) {
		this.relay_share_content = relay_share_content;
	}



	public List<DetailsExpres> getRelay_share_expresList() {
		return relay_share_expresList;
	}



	public void setRelay_share_expresList(
			List<DetailsExpres> relay_share_expresList) {
		this.relay_share_expresList = relay_share_expresList;
	}



	public List<DetailsImgs> getRelay_share_imgsList() {
		return relay_share_imgsList;
	}



	public void setRelay_share_imgsList(List<DetailsImgs> relay_share_imgsList) {
		this.relay_share_imgsList = relay_share_imgsList;
	}



	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getCollect_count() {
		return collect_count;
	}
	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public int getRelay_count() {
		return relay_count;
	}
	public void setRelay_count(int relay_count) {
		this.relay_count = relay_count;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public List<DetailsExpres> getExpresList() {
		return expresList;
	}
	public void setExpresList(List<DetailsExpres> expresList) {
		this.expresList = expresList;
	}
	public List<DetailsImgs> getImgsList() {
		return imgsList;
	}
	public void setImgsList(List<DetailsImgs> imgsList) {
		this.imgsList = imgsList;
	}
	
}
