/*
 * Holds many unrelated values in one mutable bean: account and profile strings, score and price
 * strings, status and error strings, lists of messages, money applications and order states, and a
 * single RandomCommodity. No method converts, checks or combines values, so numbers and flags stay
 * as strings that callers must parse. Each getter returns the stored object itself and each setter
 * stores exactly what it receives, so a list fetched from one getter and then edited changes what
 * later calls see.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class Base {
	public String getOldPrice() {
		return oldPrice;
	}
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	/**
	 * OfflineMsg starts with a capital letter while its accessors use the offlineMsg form, so the
	 * property name and the field name differ only in their first letter.
	 */
	public ArrayList<MessageBase> getOfflineMsg() {
		return OfflineMsg;
	}
	/**
	 * Keeps the caller's list itself, with no copy and no null check, so passing null clears the
	 * property and later edits to that list show through here.
	 */
	public void setOfflineMsg(ArrayList<MessageBase> offlineMsg) {
		OfflineMsg = offlineMsg;
	}
	/**
	 * Holds at most one RandomCommodity; each set replaces the previous reference outright.
	 */
	public RandomCommodity getRandomCommodity() {
		return randomCommodity;
	}
	public void setRandomCommodity(RandomCommodity randomCommodity) {
		this.randomCommodity = randomCommodity;
	}
	public ArrayList<MoneyApplyList> getMoneyApplyList() {
		return moneyApplyList;
	}
	public void setMoneyApplyList(ArrayList<MoneyApplyList> moneyApplyList) {
		this.moneyApplyList = moneyApplyList;
	}
	public String getBonusScore() {
		return bonusScore;
	}
	public void setBonusScore(String bonusScore) {
		this.bonusScore = bonusScore;
	}
	public String getPrizeScore() {
		return prizeScore;
	}
	public void setPrizeScore(String prizeScore) {
		this.prizeScore = prizeScore;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTell() {
		return tell;
	}
	public void setTell(String tell) {
		this.tell = tell;
	}
	public String getZhiFuBao() {
		return zhiFuBao;
	}
	public void setZhiFuBao(String zhiFuBao) {
		this.zhiFuBao = zhiFuBao;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getLastLoginDate() {
		return lastLoginDate;
	}
	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public String getTrueName() {
		return trueName;
	}
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	public String getWeibo() {
		return weibo;
	}
	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getInfoType() {
		return InfoType;
	}
	public void setInfoType(String infoType) {
		InfoType = infoType;
	}
	public String getHasData() {
		return hasData;
	}
	public void setHasData(String hasData) {
		this.hasData = hasData;
	}
	/**
	 * The field OrderStateInfo has the same name as its element type; Java keeps type names and
	 * variable names apart, so ArrayList<OrderStateInfo> still refers to the type here.
	 */
	public ArrayList<OrderStateInfo> getOrderStateInfo() {
		return OrderStateInfo;
	}
	public void setOrderStateInfo(ArrayList<OrderStateInfo> orderStateInfo) {
		OrderStateInfo = orderStateInfo;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getAttentionState() {
		return attentionState;
	}
	public void setAttentionState(String attentionState) {
		this.attentionState = attentionState;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getAttentionCount() {
		return attentionCount;
	}
	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}
	public String getFansCount() {
		return fansCount;
	}
	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}
	public String getSysreport() {
		return sysreport;
	}
	public void setSysreport(String sysreport) {
		this.sysreport = sysreport;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getScoreMessageCount() {
		return scoreMessageCount;
	}
	public void setScoreMessageCount(String scoreMessageCount) {
		this.scoreMessageCount = scoreMessageCount;
	}
	
	public String getErrType() {
		return errType;
	}
	public void setErrType(String errType) {
		this.errType = errType;
	}
	public String getIsSigned() {
		return isSigned;
	}
	public void setIsSigned(String isSigned) {
		this.isSigned = isSigned;
	}
	public String getVipLevel() {
		return vipLevel;
	}
	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}
	public String getPriceSum() {
		return priceSum;
	}
	public void setPriceSum(String priceSum) {
		this.priceSum = priceSum;
	}
	public String getMessageCount() {
		return messageCount;
	}
	public void setMessageCount(String messageCount) {
		this.messageCount = messageCount;
	}
	public String getErrInfo() {
		return errInfo;
	}
	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	/**
	 * The getter and setter use a lowercase w after get and set, matching the field wScore, so
	 * callers must use getwScore rather than getWScore.
	 */
	public String getwScore() {
		return wScore;
	}
	public void setwScore(String wScore) {
		this.wScore = wScore;
	}
	public String getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getInfo() {
		return Info;
	}
	public void setInfo(String info) {
		Info = info;
	}
	/**
	 * No field below has an initialiser and there is no constructor, so every value is null until
	 * its setter runs.
	 */
	private ArrayList<MessageBase> OfflineMsg;
	private RandomCommodity randomCommodity;
	private String oldPrice;
	private ArrayList<MoneyApplyList> moneyApplyList;
	private String bonusScore;
	private String prizeScore;
	/**
	 * Kept as a string like price and oldPrice; nothing here adds or compares them, so the total
	 * is whatever the setter was given.
	 */
	private String priceSum;
	private String userId;
	private String userName;
	private String userPwd;
	private String trueName;
	private String weibo;
	private String qq;
	private String headImg;
	private String ipAddress;
	private String lastLoginDate;
	private String tell;
	private String zhiFuBao;
	private String address;
	private String state;
	private String nickName;
	private String hasData;
	/**
	 * InfoType and Info are separate fields; setting one never changes the other.
	 */
	private String InfoType;
	private ArrayList<OrderStateInfo> OrderStateInfo;
	private String attentionState;
	private String msg;
	private String fansCount;
	private String attentionCount;
	private String sysreport;//完善资料奖励分数
	private String scoreMessageCount;
	private String isSigned;//是否签到
	private String vipLevel;//是否VIP
	/**
	 * This success flag is stored as text, and nothing here limits it to particular values.
	 */
	private String isSuccess;
	//分数相关
	private String score;//分数
	private String wScore;//微票
	
	//验证分数不足
	private String Info;
	
	private String messageCount;
	private String price;
	/**
	 * The error code and the error text are set independently, so setting one leaves the other as
	 * it was.
	 */
	private String errType;
	private String errInfo;
	
}
