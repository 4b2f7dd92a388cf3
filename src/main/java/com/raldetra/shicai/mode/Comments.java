/*
 * Read-only record that Gson fills from keys matching the field names. There are no setters, so
 * the values come from the parsed JSON.
 */
package com.raldetra.shicai.mode;

/** 评论 (CommentBase.Comment 的元素) */
public class Comments {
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
	public String getUserId() {
		return userId;
	}
	private String headImg;
	private String nickName;
	private String content;
	private String datetime;
	private String userId;
}
