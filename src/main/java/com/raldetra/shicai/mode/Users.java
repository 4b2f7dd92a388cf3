/*
 * Holds one user's profile as String fields, each with a public getter and setter and no other
 * behaviour. Nothing is validated or converted: score, wScore, priceSum and vipLevel stay as text,
 * and any field that is never set is null.
 */
package com.raldetra.shicai.mode;

public class Users {
    public String getAttentionState() {
        return attentionState;
    }

    public void setAttentionState(String attentionState) {
        this.attentionState = attentionState;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getIpAdress() {
        return ipAdress;
    }

    public void setIpAdress(String ipAdress) {
        this.ipAdress = ipAdress;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPriceSum() {
        return priceSum;
    }

    public void setPriceSum(String priceSum) {
        this.priceSum = priceSum;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTell() {
        return tell;
    }

    public void setTell(String tell) {
        this.tell = tell;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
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

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * getwScore and setwScore keep the lowercase second letter of the field wScore, the same
     * naming pattern as getcId elsewhere in this package.
     */
    public String getwScore() {
        return wScore;
    }

    public void setwScore(String wScore) {
        this.wScore = wScore;
    }

    public String getZhiFuBao() {
        return zhiFuBao;
    }

    public void setZhiFuBao(String zhiFuBao) {
        this.zhiFuBao = zhiFuBao;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Fields are declared after the accessors, and each starts as null, so code that reads an
     * unset value such as score or vipLevel gets null rather than an empty string or zero.
     */
    private String userId;
    private String userName;
    private String userPwd;
    private String tell;
    private String nickName;
    private String trueName;
    private String headImg;
    private String zhiFuBao;
    private String address;
    private String lastLoginDate;
    private String ipAdress;
    /**
     * wScore, score and priceSum are three separate string values; no method here keeps them
     * consistent with one another or adds them together.
     */
    private String wScore;
    private String score;
    private String priceSum;
    /**
     * attentionState is stored exactly as given; this class does not define what its values mean.
     */
    private String attentionState;
    private String vipLevel;
}
