/*
 * One grabber in a red packet's userList: avatar, nickname, amount received, time and user id, all
 * strings. It is Serializable so it can travel inside RedPacketBase.
 */
package com.raldetra.shicai.mode;

import java.io.Serializable;

/** 抢到红包的用户 (RedPacketBase.userList 的元素) */
public class UserList implements Serializable {
	public String getHeadImg() {
		return headImg;
	}
	public String getNickName() {
		return nickName;
	}
	public String getGetprice() {
		return getprice;
	}
	public String getDatetime() {
		return datetime;
	}
	public String getUserId() {
		return userId;
	}
	private String headImg;
	private String nickName;
	private String getprice;
	private String datetime;
	private String userId;
}
