/*
 * Carries one record of string fields between screens: every field is a String with a public
 * getter and setter, and there is no other logic. MethodUtil.getSrowdFoundingById takes an
 * instance from the parsed server reply, checks its state, and passes it under the extra key
 * "srowdFundings" to AwardInfoActivity or JoinPeoplesActivity. Fields that are never set stay
 * null, and values that look numeric, such as joinNumber and maxScore, are kept as text.
 */
package com.raldetra.shicai.mode;

import java.io.Serializable;

/**
 * Serializable needs no methods here; every field is a String, so default serialization covers the
 * whole object and lets it travel as an Intent extra.
 */
public class SrowdFundings implements Serializable{
    public String getNextOpenTime() {
        return nextOpenTime;
    }

    public void setNextOpenTime(String nextOpenTime) {
        this.nextOpenTime = nextOpenTime;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getpLogo() {
        return pLogo;
    }

    public void setpLogo(String pLogo) {
        this.pLogo = pLogo;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getIsJoined() {
        return isJoined;
    }

    public void setIsJoined(String isJoined) {
        this.isJoined = isJoined;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getJoinNumber() {
        return joinNumber;
    }

    public void setJoinNumber(String joinNumber) {
        this.joinNumber = joinNumber;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getLinkOrId() {
        return linkOrId;
    }

    public void setLinkOrId(String linkOrId) {
        this.linkOrId = linkOrId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPriceUserHead() {
        return priceUserHead;
    }

    public void setPriceUserHead(String priceUserHead) {
        this.priceUserHead = priceUserHead;
    }

    public String getPriceUserId() {
        return priceUserId;
    }

    public void setPriceUserId(String priceUserId) {
        this.priceUserId = priceUserId;
    }

    public String getPriceUserNickName() {
        return priceUserNickName;
    }

    public void setPriceUserNickName(String priceUserNickName) {
        this.priceUserNickName = priceUserNickName;
    }

    public String getScroeType() {
        return scroeType;
    }

    public void setScroeType(String scroeType) {
        this.scroeType = scroeType;
    }

    /**
     * getState returns the value that MethodUtil compares with "2" to choose the award screen over
     * the join list, so it must be non-null when an instance reaches that check.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    private String userId;
    private String userImg;
    private String cId;
    private String tittle;
    private String scroeType;
    private String des;
    private String maxScore;
    private String joinNumber;
    /**
     * state holds the status from the parsed reply as text, and it is compared by string equality
     * rather than parsed as a number.
     */
    private String state;
    private String linkOrId;
    private String datetime;
    private String upperLimit;
    private String priceUserId;
    private String priceUserNickName;
    private String priceUserHead;
    private String nickName;
    /**
     * joinTime, isJoined, endDate, openTime and nextOpenTime are kept as raw strings; no parsing,
     * format check or comparison between them is done here.
     */
    private String joinTime;
    private String isJoined;
    private String platform;
    private String pLogo;
    private String endDate;
    private String openTime;
    private String nextOpenTime;
}
