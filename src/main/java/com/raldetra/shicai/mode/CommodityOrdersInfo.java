/*
 * Read-only order record that Gson fills from keys matching the field names. Every field is a
 * String, including prices, dates and state, so callers parse them as needed. Implementing
 * Serializable lets the whole object travel as an Intent extra, and since all fields are Strings,
 * serialization covers every one of them.
 */
package com.raldetra.shicai.mode;

import java.io.Serializable;

/** 兑换订单 (CommodityOrdersBase.CommodityOrders 的元素), 作为 Intent extra 传递所以 Serializable */
public class CommodityOrdersInfo implements Serializable {
	public String getPayImg() {
		return payImg;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public String getoId() {
		return oId;
	}
	public String getTittleDes() {
		return tittleDes;
	}
	public String getExamineDes() {
		return examineDes;
	}
	public String getOrderState() {
		return orderState;
	}
	public String getUserAddress() {
		return userAddress;
	}
	public String getUserTrueName() {
		return userTrueName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public String getOrderDes() {
		return orderDes;
	}
	public String getCommodityPrize() {
		return commodityPrize;
	}
	public String getPostCost() {
		return postCost;
	}
	public String getOrderImg() {
		return orderImg;
	}
	public String getLogisticsCompany() {
		return logisticsCompany;
	}
	public String getLogisticsCompanyNumber() {
		return logisticsCompanyNumber;
	}
	public String getCommodityUrl() {
		return commodityUrl;
	}
	public String getCommodityImg() {
		return commodityImg;
	}
	private String payImg;
	private String orderDate;
	/**
	 * The getter is getoId, and the JSON key must be exactly oId for Gson to fill this field.
	 */
	private String oId;
	/**
	 * Gson fills this only from a key spelled exactly tittleDes.
	 */
	private String tittleDes;
	private String examineDes;
	private String orderState;
	private String userAddress;
	private String userTrueName;
	private String userPhone;
	private String orderDes;
	/**
	 * Kept as text: no number is parsed here, so callers must convert it before doing arithmetic.
	 */
	private String commodityPrize;
	private String postCost;
	private String orderImg;
	private String logisticsCompany;
	private String logisticsCompanyNumber;
	private String commodityUrl;
	private String commodityImg;
}
