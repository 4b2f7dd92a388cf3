/*
 * Carries two independent result lists, UserInfos and SrowdFundings, beside success, has-data and
 * error-text strings. Either list may be set while the other stays null, and no method chooses
 * between them.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class SearchBase {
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
	public String getErrInfo() {
		return errInfo;
	}
	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}
	public ArrayList<UserInfos> getUserInfos() {
		return userInfos;
	}
	public void setUserInfos(ArrayList<UserInfos> userInfos) {
		this.userInfos = userInfos;
	}
	public ArrayList<SrowdFundings> getSrowdFunding() {
		return SrowdFunding;
	}
	public void setSrowdFunding(ArrayList<SrowdFundings> srowdFunding) {
		SrowdFunding = srowdFunding;
	}
	private String isSuccess;
	private String hasData;
	private String errInfo;
	/**
	 * The field userInfos is lowercase while SrowdFunding is capitalised; each accessor follows
	 * its own field's spelling.
	 */
	private ArrayList<UserInfos> userInfos;
	private ArrayList<SrowdFundings> SrowdFunding;
}
