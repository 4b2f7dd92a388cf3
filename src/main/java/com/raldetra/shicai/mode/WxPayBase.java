/*
 * Read-only set of WeChat pay signing values. return_code and result_code are two separate status
 * strings, and both are returned as received; no getter checks or converts anything.
 */
package com.raldetra.shicai.mode;

/** 微信签名 (wxGetSign) 返回, 字段名即支付参数名 */
public class WxPayBase {
	public String getAppid() {
		return appid;
	}
	public String getMch_id() {
		return mch_id;
	}
	public String getNonce_str() {
		return nonce_str;
	}
	public String getPrepay_id() {
		return prepay_id;
	}
	public String getResult_code() {
		return result_code;
	}
	public String getReturn_code() {
		return return_code;
	}
	public String getReturn_msg() {
		return return_msg;
	}
	public String getSign() {
		return sign;
	}
	public String getTrade_type() {
		return trade_type;
	}
	public String getNotify_url() {
		return notify_url;
	}
	private String appid;
	private String mch_id;
	private String nonce_str;
	private String prepay_id;
	private String result_code;
	private String return_code;
	private String return_msg;
	/**
	 * Held exactly as received; nothing here recomputes or verifies it.
	 */
	private String sign;
	private String trade_type;
	private String notify_url;
}
