/*
 * Holds app-wide settings loaded from one JSON object: ids and flags, contact fields, version
 * numbers, page size, several lists, and optional keys for two microblog logins. The JSON
 * constructor delegates to setJSON, which first passes the object to JSONReader.jsonToObject, then
 * converts the list keys and the login keys itself; the no-argument constructor instead starts
 * with empty lists. setJSON can be called again on an existing instance, and a list is replaced
 * only when its key is present. A JSONException anywhere in setJSON is printed and stops the
 * remaining steps.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SysConfig {
	private int has_region;
	private int has_shopcart;
	private int newcatalog_id;
	/**
	 * Field initializers run for both constructors, so only_one_delivery 0, version 0,
	 * region_version 1 and page_size 15 are the starting values before any JSON is applied.
	 */
	private int only_one_delivery = 0;
	private int catalog_id;
	private int city_id;
	private int select_payment_id;
	private int select_delivery_time_id;

	private String kf_email;
	private String kf_phone;
	private float version = 0;
	private int region_version = 1;
	private String program_title;
	private int page_size = 15;
	private List<City> city_list;
	private List<Category> catalog_list;
	private List<FHashMap> payment_list;
	private List<FHashMap> delivery_time_list;
	private List<Quan> quan_list;
	private String index_logo;
	private List<Addrt> addr_tlist;
	// 新浪微博
	private int sina_status;
	// 腾讯微博
	private int tqq_status;
	// 腾讯微博分配的Secret
	private String tencent_app_secret;
	// 腾讯微博分配的key
	private String tencent_app_key;
	// 腾讯微博登录的回调url
	private String tencent_bind_url;
	// 新浪微博分配的Secret
	private String sina_app_secret;
	// 新浪微博分配的key
	private String sina_app_key;
	// 新浪微博登录的回调url
	private String sina_bind_url;

	/**
	 * Only this constructor creates the lists; after the JSON constructor a list whose key is
	 * missing stays null unless JSONReader.jsonToObject assigned it.
	 */
	public SysConfig() {
		city_list = new ArrayList<City>();
		catalog_list = new ArrayList<Category>();
		payment_list = new ArrayList<FHashMap>();
		delivery_time_list = new ArrayList<FHashMap>();
		quan_list = new ArrayList<Quan>();
		addr_tlist = new ArrayList<Addrt>();
		page_size = 15;
	}

	public SysConfig(JSONObject json) {

		setJSON(json);
	}

	public void setJSON(JSONObject json) {
		try {
			// Runs before the explicit steps below, so the list and login assignments here are
			// applied after whatever that call does to this instance.
			JSONReader.jsonToObject(json, this);
			if (json.has("citylist")) {
				// JSON key names differ from the field names here: citylist feeds city_list,
				// cataloglist feeds catalog_list and quanlist feeds quan_list.
				setCity_list(JSONReader.jsonToListCity(json.getJSONArray("citylist")));
			}
			if (json.has("cataloglist")) {
				setCatalog_list(JSONReader.jsonToListCategory(json.getJSONArray("cataloglist")));
			}
			if (json.has("payment_list")) {
				setPayment_list(JSONReader.jsonToList(json.getJSONArray("payment_list")));
			}
			if (json.has("delivery_time_list")) {
				setDelivery_time_list(JSONReader.jsonToList(json.getJSONArray("delivery_time_list")));
			}
			if (json.has("addr_tlist")) {
				setAddr_tlist(JSONReader.jsonToListAddrt(json.getJSONArray("addr_tlist")));
			}
			if (json.has("quanlist")) {
				setQuan_list(JSONReader.jsonToListQuan(json.getJSONArray("quanlist")));
			}

			// The status is compared with the text "1"; any other value skips the three key reads
			// and leaves the Tencent fields as they were. Once enabled, all three keys are
			// required, and a missing one throws to the catch below, which also skips the Sina
			// block.
			if (json.has("tqq_status") && "1".equals(json.getString("tqq_status"))) {
				tencent_app_secret = json.getString("tqq_app_secret");
				tencent_app_key = json.getString("tqq_app_key");
				tencent_bind_url = json.getString("tqq_redirect_uri");
			}
			// The Sina block runs last, so it is skipped whenever any earlier step in the try
			// throws.
			if (json.has("sina_status") && "1".equals(json.getString("sina_status"))) {
				sina_app_secret = json.getString("sina_app_secret");
				sina_app_key = json.getString("sina_app_key");
				sina_bind_url = json.getString("sina_redirect_uri");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getSina_status() {
		return sina_status;
	}

	public void setSina_status(int sina_status) {
		this.sina_status = sina_status;
	}

	public int getTqq_status() {
		return tqq_status;
	}

	public void setTqq_status(int tqq_status) {
		this.tqq_status = tqq_status;
	}

	public String getSina_app_secret() {
		return sina_app_secret;
	}

	public void setSina_app_secret(String sina_app_secret) {
		this.sina_app_secret = sina_app_secret;
	}

	public String getSina_app_key() {
		return sina_app_key;
	}

	public void setSina_app_key(String sina_app_key) {
		this.sina_app_key = sina_app_key;
	}

	public String getSina_bind_url() {
		return sina_bind_url;
	}

	public void setSina_bind_url(String sina_bind_url) {
		this.sina_bind_url = sina_bind_url;
	}

	public String getTencent_app_secret() {
		return tencent_app_secret;
	}

	public void setTencent_app_secret(String tencent_app_secret) {
		this.tencent_app_secret = tencent_app_secret;
	}

	public String getTencent_app_key() {
		return tencent_app_key;
	}

	public void setTencent_app_key(String tencent_app_key) {
		this.tencent_app_key = tencent_app_key;
	}

	public String getTencent_bind_url() {
		return tencent_bind_url;
	}

	public void setTencent_bind_url(String tencent_bind_url) {
		this.tencent_bind_url = tencent_bind_url;
	}

	public String getIndex_logo() {
		return index_logo;
	}

	public void setIndex_logo(String index_logo) {
		this.index_logo = index_logo;
	}

	public int getNewcatalog_id() {
		return newcatalog_id;
	}

	public void setNewcatalog_id(int newcatalog_id) {
		this.newcatalog_id = newcatalog_id;
	}

	public int getSelect_payment_id() {
		return select_payment_id;
	}

	public void setSelect_payment_id(int select_payment_id) {
		this.select_payment_id = select_payment_id;
	}

	public int getSelect_delivery_time_id() {
		return select_delivery_time_id;
	}

	public void setSelect_delivery_time_id(int select_delivery_time_id) {
		this.select_delivery_time_id = select_delivery_time_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getCatalog_id() {
		return catalog_id;
	}

	public void setCatalog_id(int catalog_id) {
		this.catalog_id = catalog_id;
	}

	public List<City> getCity_list() {
		return city_list;
	}

	public void setCity_list(List<City> city_list) {
		this.city_list = city_list;
	}

	public List<Category> getCatalog_list() {
		return catalog_list;
	}

	public void setCatalog_list(List<Category> catalog_list) {
		this.catalog_list = catalog_list;
	}

	public List<FHashMap> getPayment_list() {
		return payment_list;
	}

	public void setPayment_list(List<FHashMap> payment_list) {
		this.payment_list = payment_list;
	}

	public List<FHashMap> getDelivery_time_list() {
		return delivery_time_list;
	}

	public void setDelivery_time_list(List<FHashMap> delivery_time_list) {
		this.delivery_time_list = delivery_time_list;
	}

	public int getHas_shopcart() {
		return has_shopcart;
	}

	public void setHas_shopcart(int has_shopcart) {
		this.has_shopcart = has_shopcart;
	}

	public String getKf_email() {
		return kf_email;
	}

	public void setKf_email(String kf_email) {
		this.kf_email = kf_email;
	}

	public String getKf_phone() {
		return kf_phone;
	}

	public void setKf_phone(String kf_phone) {
		this.kf_phone = kf_phone;
	}

	public int getHas_region() {
		return has_region;
	}

	public void setHas_region(int has_region) {
		this.has_region = has_region;
	}

	public int getOnly_one_delivery() {
		return only_one_delivery;
	}

	public void setOnly_one_delivery(int only_one_delivery) {
		this.only_one_delivery = only_one_delivery;
	}

	public int getRegion_version() {
		return region_version;
	}

	public void setRegion_version(int region_version) {
		this.region_version = region_version;
	}

	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public int getPage_size() {
		// A stored 0 is reported as 15: after setPage_size(0), getPage_size() returns 15, while a
		// stored 20 returns 20; negative values are returned unchanged.
		return page_size == 0 ? 15 : page_size;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public List<Addrt> getAddr_tlist() {
		return addr_tlist;
	}

	public void setAddr_tlist(List<Addrt> addr_tlist) {
		this.addr_tlist = addr_tlist;
	}

	public List<Quan> getQuan_list() {
		return quan_list;
	}

	public void setQuan_list(List<Quan> quan_list) {
		this.quan_list = quan_list;
	}

	public String getProgram_title() {
		return program_title;
	}

	public void setProgram_title(String program_title) {
		this.program_title = program_title;
	}

}
