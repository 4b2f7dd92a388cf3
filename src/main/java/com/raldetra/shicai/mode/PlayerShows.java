/*
 * Holds one shared photo post as strings. Only praiseCount and isPraised have setters, so they are
 * the only values that can change after the object is built. The counts are text, so any change to
 * a count means parsing the string and writing new text back.
 */
package com.raldetra.shicai.mode;

import java.io.Serializable;

/** 美图 (PlayShowBase.PlayerShow 的元素), 作为 Intent extra 传递所以 Serializable */
public class PlayerShows implements Serializable {
	public String getImg() {
		return img;
	}
	public String getHeadImg() {
		return headImg;
	}
	public String getNickName() {
		return nickName;
	}
	public String getContent() {
		return content;
	}
	public String getDatetime() {
		return datetime;
	}
	public String getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public String getIsPraised() {
		return isPraised;
	}
	public void setIsPraised(String isPraised) {
		this.isPraised = isPraised;
	}
	public String getShowId() {
		return showId;
	}
	public String getUserId() {
		return userId;
	}
	private String img;
	private String headImg;
	private String nickName;
	private String content;
	private String datetime;
	private String praiseCount;
	private String commentCount;
	private String isPraised;
	private String showId;
	private String userId;
}
