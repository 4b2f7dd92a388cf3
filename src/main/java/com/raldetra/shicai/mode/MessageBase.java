/*
 * Holds a chat message that is either parsed from JSON by Gson or built locally through the
 * setters. The setters cover only the sender, type, content, datetime and tag. The remaining
 * fields have getters only, so within this class they are set only by parsing.
 */
package com.raldetra.shicai.mode;

/** 聊天消息: socket 文本 (ClientSocket 写的键) 和离线消息 Base.OfflineMsg 的元素 */
public class MessageBase {
	public String getId() {
		return id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getMtype() {
		return mtype;
	}
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTime() {
		return time;
	}
	public String getMsg() {
		return msg;
	}
	public String getMaxscore() {
		return maxscore;
	}
	public String getPrice() {
		return price;
	}
	public String getProbability() {
		return probability;
	}
	public String getDream() {
		return dream;
	}
	public String getTargetUrl() {
		return targetUrl;
	}
	private String id;
	private String userid;
	private String nickname;
	private String img;
	/**
	 * mtype is a free-form string; nothing here limits its values, so readers must compare it
	 * against the codes they expect.
	 */
	private String mtype;
	private String content;
	private String datetime;
	/**
	 * Set through setTag as well as by parsing, so locally built messages can carry their own tag.
	 */
	private String tag;
	private String time;
	private String msg;
	private String maxscore;
	private String price;
	private String probability;
	private String dream;
	private String targetUrl;
}
