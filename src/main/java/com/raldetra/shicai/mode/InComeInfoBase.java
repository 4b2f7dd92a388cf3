/*
 * Wraps a list of InComeDetials entries, held in the capitalised field InComeDetial, with success
 * and has-data strings; setters store references as given, so a null list stays null.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class InComeInfoBase {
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
	public ArrayList<InComeDetials> getInComeDetial() {
		return InComeDetial;
	}
	public void setInComeDetial(ArrayList<InComeDetials> inComeDetial) {
		InComeDetial = inComeDetial;
	}
	private String isSuccess;
	private String hasData;
	private ArrayList<InComeDetials> InComeDetial;
}
