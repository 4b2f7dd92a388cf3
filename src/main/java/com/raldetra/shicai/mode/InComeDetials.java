/*
 * One income row as Gson parses it. score and datatime stay strings, and the getters such as
 * getdIcon mirror the field names.
 */
package com.raldetra.shicai.mode;

/** 收入明细 (InComeInfoBase.InComeDetial 的元素) */
public class InComeDetials {
	public String getdIcon() {
		return dIcon;
	}
	public String getdName() {
		return dName;
	}
	public String getDatatime() {
		return datatime;
	}
	public String getScore() {
		return score;
	}
	public String getdId() {
		return dId;
	}
	private String dIcon;
	private String dName;
	private String datatime;
	private String score;
	private String dId;
}
