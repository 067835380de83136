package com.raltedex.water;

import android.content.res.AssetManager;

/**
 * 瀑布流中一张图片的参数
 */
public class FlowTag {
	private int flow_id;
	private String image_url;
	private AssetManager asset_manager;
	private String file_name;
	private int item_width;
	private int share_id;

	public int getFlowId() {
		return flow_id;
	}

	public void setFlowId(int flow_id) {
		this.flow_id = flow_id;
	}

	public String getImageURL() {
		return image_url;
	}

	public void setImageURL(String image_url) {
		this.image_url = image_url;
	}

	public void setAssetManager(AssetManager asset_manager) {
		this.asset_manager = asset_manager;
	}

	public String getFileName() {
		return file_name;
	}

	public void setFileName(String file_name) {
		this.file_name = file_name;
	}

	public int getItemWidth() {
		return item_width;
	}

	public void setItemWidth(int item_width) {
		this.item_width = item_width;
	}

	public int getShareID() {
		return share_id;
	}

	public void setShareID(int share_id) {
		this.share_id = share_id;
	}
}
