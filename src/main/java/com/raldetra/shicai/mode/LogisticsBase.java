/*
 * Gson fills data with the tracking entries in reply order. data stays null when the key is
 * missing.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

/** 物流信息返回 */
public class LogisticsBase {
	public ArrayList<LogisticsInfo> getData() {
		return data;
	}
	public String getName() {
		return name;
	}
	public String getOrder() {
		return order;
	}
	private ArrayList<LogisticsInfo> data;
	private String name;
	private String order;
}
