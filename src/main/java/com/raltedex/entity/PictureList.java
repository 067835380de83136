/*
 * Builds a category id plus two lists, picture share items and advertisements, from one JSON
 * object in its constructor.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureList {
	private int cid;
	private List<PictureShareItem> shareItem;
	private List<Advs> shareAdvs;

	public PictureList(JSONObject json) throws JSONException {
		cid = json.getInt("cid");

		// "item" and "advs" are read outside the try blocks, so a missing or non-array key throws
		// JSONException out of the constructor; only errors while converting elements are caught,
		// and the list then keeps the items built before the failure.
		JSONArray shareItemlist = json.getJSONArray("item");
		shareItem = new ArrayList<PictureShareItem>();
		try {
			int i = 0;
			while (i < shareItemlist.length()) {
				JSONObject jsonObject = (JSONObject) shareItemlist.opt(i);
				PictureShareItem item = new PictureShareItem(jsonObject);
				shareItem.add(item);
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Because items are parsed first, a missing "advs" still fails the whole construction even
		// after every share item has been converted.
		JSONArray advslist = json.getJSONArray("advs");
		shareAdvs = new ArrayList<Advs>();
		try {
			int j = 0;
			while (j < advslist.length()) {
				JSONObject jsonObject = (JSONObject) advslist.opt(j);
				Advs adv = new Advs(jsonObject);
				shareAdvs.add(adv);
				j++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public List<PictureShareItem> getShareItem() {
		return shareItem;
	}

	public void setShareItem(List<PictureShareItem> shareItem) {
		this.shareItem = shareItem;
	}

	public List<Advs> getShareAdvs() {
		return shareAdvs;
	}

	public void setShareAdvs(List<Advs> shareAdvs) {
		this.shareAdvs = shareAdvs;
	}

}
