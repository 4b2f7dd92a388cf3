/*
 * Holds one record of text fields as a plain bean: every field is a String with a public getter
 * and setter, and no method does anything beyond reading or writing its own field. Nothing is
 * validated or converted, so values that look numeric, such as maxScore, upperLimit, threeNumber
 * and fiveNumber, stay as text, and any field that is never set stays null. Unlike SrowdFundings,
 * this class does not implement Serializable, so it cannot be put into an Intent as a Serializable
 * extra the way MethodUtil does with that class.
 */
package com.raldetra.shicai.mode;

public class SrowdFundingResaults {
    /**
     * Accessor names mirror the field names exactly, including the lowercase second letter in
     * getcId and setcId.
     */
    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getCommityUrl() {
        return commityUrl;
    }

    public void setCommityUrl(String commityUrl) {
        this.commityUrl = commityUrl;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateNickName() {
        return createNickName;
    }

    public void setCreateNickName(String createNickName) {
        this.createNickName = createNickName;
    }

    public String getCreateUserHead() {
        return createUserHead;
    }

    public void setCreateUserHead(String createUserHead) {
        this.createUserHead = createUserHead;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getFiveNumber() {
        return fiveNumber;
    }

    public void setFiveNumber(String fiveNumber) {
        this.fiveNumber = fiveNumber;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPrizeCode() {
        return prizeCode;
    }

    public void setPrizeCode(String prizeCode) {
        this.prizeCode = prizeCode;
    }

    public String getPrizeDate() {
        return prizeDate;
    }

    public void setPrizeDate(String prizeDate) {
        this.prizeDate = prizeDate;
    }

    public String getPrizeMath() {
        return prizeMath;
    }

    public void setPrizeMath(String prizeMath) {
        this.prizeMath = prizeMath;
    }

    public String getScroeType() {
        return scroeType;
    }

    public void setScroeType(String scroeType) {
        this.scroeType = scroeType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getThreeNumber() {
        return threeNumber;
    }

    public void setThreeNumber(String threeNumber) {
        this.threeNumber = threeNumber;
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

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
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

    /**
     * Fields are declared after the accessors, and their order has no effect in the shown code;
     * each one stays null until its setter is called.
     */
    private String userName;
    private String userId;
    private String userHead;
    private String upperLimit;
    private String tittle;
    private String threeNumber;
    private String state;
    private String scroeType;
    private String prizeMath;
    private String prizeDate;
    /**
     * prizeCode, prizeDate and prizeMath are independent strings; nothing here ties them together
     * or checks that they are set at the same time.
     */
    private String prizeCode;
    private String nickName;
    private String maxScore;
    private String fiveNumber;
    private String des;
    /**
     * The create-prefixed fields are kept apart from userId, userHead and nickName, so setting one
     * group leaves the other untouched.
     */
    private String createUserId;
    private String createUserHead;
    private String createNickName;
    private String createDate;
    private String commityUrl;
    private String cId;
}
