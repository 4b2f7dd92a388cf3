/*
 * Bundles a list of SrowdFundings entries with the data used to share them (title, content, URL,
 * image, output text and a web-share flag), one UserInfo, a friend count and status strings. Each
 * value is a bare string or reference that changes only through its setter. No method builds share
 * text or links from the other fields.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class CrowdfundingInfo {
	public String getShareOutput() {
		return shareOutput;
	}
	public void setShareOutput(String shareOutput) {
		this.shareOutput = shareOutput;
	}
	/**
	 * The getter and setter keep the spelling shareTittle, so callers must use that exact name.
	 */
	public String getShareTittle() {
		return shareTittle;
	}
	public void setShareTittle(String shareTittle) {
		this.shareTittle = shareTittle;
	}
	public String getShareContent() {
		return shareContent;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	public String getIsShareWeb() {
		return isShareWeb;
	}
	public void setIsShareWeb(String isShareWeb) {
		this.isShareWeb = isShareWeb;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getShareImg() {
		return shareImg;
	}
	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public String getFriendSrowdFundingCount() {
		return friendSrowdFundingCount;
	}
	public void setFriendSrowdFundingCount(String friendSrowdFundingCount) {
		this.friendSrowdFundingCount = friendSrowdFundingCount;
	}
	public String getErrType() {
		return errType;
	}
	public void setErrType(String errType) {
		this.errType = errType;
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
	public ArrayList<SrowdFundings> getSrowdFunding() {
		return SrowdFunding;
	}
	public void setSrowdFunding(ArrayList<SrowdFundings> srowdFunding) {
		SrowdFunding = srowdFunding;
	}
	private String shareOutput;
	private String shareTittle;
	private String shareContent;
	/**
	 * A text flag that nothing here restricts to particular values or links to shareUrl.
	 */
	private String isShareWeb;
	private String shareUrl;
	private String shareImg;
	private UserInfo userInfo;
	private String errType;
	/**
	 * A count stored as text, independent of the size of the SrowdFunding list.
	 */
	private String friendSrowdFundingCount;
	private String hasData;
	private String isSuccess;
	private ArrayList<SrowdFundings> SrowdFunding;
}
