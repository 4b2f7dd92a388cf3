/*
 * Pairs a list of Prices entries, stored in the capitalised field Price, with success and has-data
 * strings; all of them are null until their setters run.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class PayBase {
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
	public ArrayList<Prices> getPrice() {
		return Price;
	}
	public void setPrice(ArrayList<Prices> price) {
		Price = price;
	}
	private String isSuccess;
	private String hasData;
	private ArrayList<Prices> Price;
}
