/*
 * Read-only record of one user who liked a post: avatar, nickname, time and user id, all kept as
 * unparsed strings.
 */
package com.raldetra.shicai.mode;

/** 点赞用户 (PraiseUsersBase.PraiseUsers 的元素) */
public class PraiseUser {
	public String getHeadImg() {
		return headImg;
	}
	public String getNickName() {
		return nickName;
	}
	public String getDatetime() {
		return datetime;
	}
	public String getUserId() {
		return userId;
	}
	private String headImg;
	private String nickName;
	private String datetime;
	private String userId;
}
