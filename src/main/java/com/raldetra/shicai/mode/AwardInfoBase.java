/*
 * Gson fills the private fields by name, so the capitalised SrowdFundingResault field must match
 * the reply's key exactly.
 */
package com.raldetra.shicai.mode;

/** srowdFundingResault 返回: 一个开奖结果 */
public class AwardInfoBase {
	public String getIsSuccess() {
		return isSuccess;
	}
	public SrowdFundingResaults getSrowdFundingResault() {
		return SrowdFundingResault;
	}
	private String isSuccess;
	private SrowdFundingResaults SrowdFundingResault;
}
