/*
 * Parses a messages response into three lists: system messages, system notices and letters, each
 * filled from its own optional JSON array. The lists start empty, so an absent key leaves an empty
 * list rather than null. JSONException from reading the arrays or from the element constructors
 * propagates to the caller.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySysMsgsItems {
	private List<Sys_Msgs> Sys_MsgsList = new ArrayList<Sys_Msgs>();	
	private List<Sys_Notices> Sys_NoticesList = new ArrayList<Sys_Notices>();
	/**
	 * Inside this class, Msg_List in an expression such as Msg_List.add resolves to this field,
	 * not to the type with the same name.
	 */
	private List<Msg_List> Msg_List = new ArrayList<Msg_List>();
	
	public MySysMsgsItems(JSONObject json) throws JSONException{
		
		// Each array element is cast to JSONObject; an entry that is not an object throws
		// ClassCastException.
		if(json.has("sys_msgs")){
			JSONArray jsonArray = json.getJSONArray("sys_msgs");
			for(int i=0; i < jsonArray.length(); i++){
	  	        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
	  	        Sys_Msgs msg = new Sys_Msgs(jsonObject);
	  	        Sys_MsgsList.add(msg);
		   }
		}
		
		if(json.has("sys_notices")){
			JSONArray jsonArray = json.getJSONArray("sys_notices");
			for(int i=0; i < jsonArray.length(); i++){
	  	        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
	  	        Sys_Notices notice = new Sys_Notices(jsonObject);
	  	        Sys_NoticesList.add(notice);
		   }
		}
		
		if(json.has("msg_list")){
			JSONArray jsonArray = json.getJSONArray("msg_list");
			for(int i=0; i < jsonArray.length(); i++){
	  	        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
	  	        Msg_List letter = new Msg_List(jsonObject);
	  	        // Appends to the pre-made list, so elements keep the order of the JSON array.
	  	        Msg_List.add(letter);
		   }
		}
		
	}


	public List<Sys_Msgs> getSys_MsgsList() {
		return Sys_MsgsList;
	}


	public void setSys_MsgsList(List<Sys_Msgs> sys_MsgsList) {
		Sys_MsgsList = sys_MsgsList;
	}


	public List<Sys_Notices> getSys_NoticesList() {
		return Sys_NoticesList;
	}


	public void setSys_NoticesList(List<Sys_Notices> sys_NoticesList) {
		Sys_NoticesList = sys_NoticesList;
	}


	public List<Msg_List> getMsg_List() {
		return Msg_List;
	}


	public void setMsg_List(List<Msg_List> msg_List) {
		Msg_List = msg_List;
	}
	
}
