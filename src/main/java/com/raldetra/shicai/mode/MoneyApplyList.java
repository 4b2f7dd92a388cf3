/*
 * Read-only holder for one withdrawal request; it has only getters, and every value, money and
 * state included, stays a raw string that is never parsed or checked here.
 */
package com.raldetra.shicai.mode;

/** 提现申请 (Base.moneyApplyList 的元素) */
public class MoneyApplyList {
	public String getDatatime() {
		return datatime;
	}
	public String getDataId() {
		return dataId;
	}
	public String getState() {
		return state;
	}
	public String getMoney() {
		return money;
	}
	public String getZhifubao() {
		return zhifubao;
	}
	public String getDes() {
		return des;
	}
	private String datatime;
	private String dataId;
	private String state;
	private String money;
	private String zhifubao;
	private String des;
}
