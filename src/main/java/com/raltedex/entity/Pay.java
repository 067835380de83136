/*
 * Holds a payment result for an order, with the amount, payment code, status and a nested Malipay.
 * The JSON constructor copies matching fields with JSONReader.jsonToObject. It then builds Malipay
 * from the "malipay" object, or uses an empty Malipay when that key is absent. Both branches set a
 * non-null Malipay, while the no-argument constructor leaves it null until setMalipay is called.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay {
	private String order_id;					//订单ID
	private float pay_money;
	private String pay_money_format;
	private String pay_code;					//支付方式标识
	private String pay_info;					//支付方式异常信息
	private int pay_status;						//支付状态
	private int show_pay_btn;
	private String order_sn;
	private Malipay malipay;
	
	/**
	 * Fields keep Java defaults here: null strings, zero numbers and a null malipay.
	 */
	public Pay() {}

	public Pay(JSONObject result) throws JSONException
	{
		JSONReader.jsonToObject(result, this);
		// An absent "malipay" key still yields an empty Malipay, so code reading it after the JSON
		// constructor meets no null.
		if(result.has("malipay"))
		{
			setMalipay(new Malipay(result.getJSONObject("malipay")));
		}
		else
		{
			setMalipay(new Malipay());
		}
		
	}
	
	
	public Malipay getMalipay() {
		return malipay;
	}

	public void setMalipay(Malipay malipay) {
		this.malipay = malipay;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public float getPay_money() {
		return pay_money;
	}

	public void setPay_money(float pay_money) {
		this.pay_money = pay_money;
	}

	public String getPay_money_format() {
		return pay_money_format;
	}

	public void setPay_money_format(String pay_money_format) {
		this.pay_money_format = pay_money_format;
	}

	public String getPay_code() {
		return pay_code;
	}

	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}

	public String getPay_info() {
		return pay_info;
	}

	public void setPay_info(String pay_info) {
		this.pay_info = pay_info;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public int getShow_pay_btn() {
		return show_pay_btn;
	}

	public void setShow_pay_btn(int show_pay_btn) {
		this.show_pay_btn = show_pay_btn;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	
}
