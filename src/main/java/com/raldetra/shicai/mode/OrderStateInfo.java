/*
 * Read-only pair of a progress description and its time text, both returned unchanged as strings.
 */
package com.raldetra.shicai.mode;

/** 订单进度 (Base.OrderStateInfo 的元素) */
public class OrderStateInfo {
	public String getStateDes() {
		return stateDes;
	}
	public String getDatetime() {
		return datetime;
	}
	private String stateDes;
	private String datetime;
}
