/*
 * Holds a list of UserInfos entries with a myCode string and success and has-data flags. The list
 * field is named UserInfo, in the singular, although it holds many entries, and its getter returns
 * that list itself.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class JoinPeoples{
	public String getMyCode() {
		return myCode;
	}
	public void setMyCode(String myCode) {
		this.myCode = myCode;
	}
	public String getHasData() {
		return hasData;
	}
	public void setHasData(String hasData) {
		this.hasData = hasData;
	}
	public String getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	public ArrayList<UserInfos> getUserInfo() {
		return UserInfo;
	}
	public void setUserInfo(ArrayList<UserInfos> userInfo) {
		UserInfo = userInfo;
	}
	private String myCode;
	private String hasData;
	private String isSuccess;
	private ArrayList<UserInfos> UserInfo;
}
