/*
 * Holds the order parameters for a payment: partner, seller, order number, subject, body, total
 * fee, notify URL and an RSA private key. The no-argument constructor leaves every field null or 0
 * for the setters to fill. The JSON constructor passes the object and this instance to
 * JSONReader.jsonToObject to fill them.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝订单参数
 */
public class Malipay {
	private String partner;			//合作者身份ID
	private String seller;			//卖家支付宝帐号
	private String out_trade_no;	//商户订单号
	private String subject;
	private String body;
	/**
	 * The only non-String field, so its value carries binary floating-point rounding.
	 */
	private double total_fee;
	private String notify_url;
	private String rsa_private;		//RSA私钥

	public Malipay() {}

	public Malipay(JSONObject json) throws JSONException {
		// Any JSONException thrown while filling the fields leaves the constructor, so the caller
		// never receives a partly built object.
		JSONReader.jsonToObject(json, this);
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public double getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(double total_fee) {
		this.total_fee = total_fee;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getRsa_private() {
		return rsa_private;
	}

	public void setRsa_private(String rsa_private) {
		this.rsa_private = rsa_private;
	}
}
