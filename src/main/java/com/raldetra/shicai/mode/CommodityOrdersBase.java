/*
 * Groups a list of CommodityOrdersInfo entries with four order-count strings and success and
 * has-data flags. The counts are separate fields that nothing here ties to the list, so their
 * values need not match its size.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class CommodityOrdersBase {
	public String getOrderCount0() {
		return orderCount0;
	}
	public void setOrderCount0(String orderCount0) {
		this.orderCount0 = orderCount0;
	}
	public String getOrderCount1() {
		return orderCount1;
	}
	public void setOrderCount1(String orderCount1) {
		this.orderCount1 = orderCount1;
	}
	public String getOrderCount3() {
		return orderCount3;
	}
	public void setOrderCount3(String orderCount3) {
		this.orderCount3 = orderCount3;
	}
	public String getOrderCount4() {
		return orderCount4;
	}
	public void setOrderCount4(String orderCount4) {
		this.orderCount4 = orderCount4;
	}
	public String getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getHasData() {
		return hasData;
	}
	public void setHasData(String hasData) {
		this.hasData = hasData;
	}
	public ArrayList<CommodityOrdersInfo> getCommodityOrders() {
		return CommodityOrders;
	}
	public void setCommodityOrders(ArrayList<CommodityOrdersInfo> commodityOrders) {
		CommodityOrders = commodityOrders;
	}
	private String isSuccess;
	private String hasData;
	/**
	 * The count fields are numbered 0, 1, 3 and 4, with no 2; each is a plain string, so a caller
	 * must convert it before doing arithmetic.
	 */
	private String orderCount0;
	private String orderCount1;
	private String orderCount3;
	private String orderCount4;
	private ArrayList<CommodityOrdersInfo> CommodityOrders;
}
