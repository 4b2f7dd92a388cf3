/*
 * Carries a list of PraiseUser entries plus success and has-data strings; each setter replaces the
 * stored reference outright, so a later set discards the earlier list instead of merging with it.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class PraiseUsersBase {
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
	public ArrayList<PraiseUser> getPraiseUsers() {
		return PraiseUsers;
	}
	public void setPraiseUsers(ArrayList<PraiseUser> praiseUsers) {
		PraiseUsers = praiseUsers;
	}
	private String isSuccess;
	private String hasData;
	private ArrayList<PraiseUser> PraiseUsers;
}
