/*
 * Describes one priced item: an id, a name, a description, an icon, a cost and a score number, all
 * kept as strings. No method parses or checks them, so callers must convert scoreNum and pCost
 * before any arithmetic.
 */
package com.raldetra.shicai.mode;

public class Prices {
	public String getpDes() {
		return pDes;
	}
	public void setpDes(String pDes) {
		this.pDes = pDes;
	}
	public String getpIcon() {
		return pIcon;
	}
	public void setpIcon(String pIcon) {
		this.pIcon = pIcon;
	}
	public String getpId() {
		return pId;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public String getScoreNum() {
		return scoreNum;
	}
	public void setScoreNum(String scoreNum) {
		this.scoreNum = scoreNum;
	}
	public String getpCost() {
		return pCost;
	}
	public void setpCost(String pCost) {
		this.pCost = pCost;
	}
	private String pDes;
	private String pId;
	private String pIcon;
	private String pName;
	private String scoreNum;
	private String pCost;
}
