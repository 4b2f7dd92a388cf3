/*
 * Holds fixed string values for payment: API key, app ID and merchant ID.
 */
package com.raldetra.shicai.weixinpay;

public class Constants {

	
	public static final String API_KEY = "YOUR_API_KEY";//API密钥
	public static final String APP_ID = "YOUR_APP_ID";//应用ID
	
	public static final String MCH_ID = "YOUR_MCH_ID";//商家ID
}
