/*
 * Holds a list of Users with success, has-data and error-text strings; nothing here requires
 * errInfo to be set when isSuccess signals failure, and the list getter returns the stored list
 * itself.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class FansBase {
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
	public ArrayList<Users> getUsers() {
		return users;
	}
	public void setUsers(ArrayList<Users> users) {
		this.users = users;
	}
	private String isSuccess;
	private String hasData;
	private String errInfo;
	private ArrayList<Users> users;
}
