/*
 * Gson sets the fields from JSON keys of the same names. SucceedActivity checks that isSuccess and
 * hasData equal "1" before reading SrowdFunding.
 */
package com.raldetra.shicai.mode;

/** getSrowdFoundingById 返回: 一个食材项目 (不是列表) */
public class ChatJoinBase {
	public String getIsSuccess() {
		return isSuccess;
	}
	public String getHasData() {
		return hasData;
	}
	public SrowdFundings getSrowdFunding() {
		return SrowdFunding;
	}
	private String isSuccess;
	private String hasData;
	private SrowdFundings SrowdFunding;
}
