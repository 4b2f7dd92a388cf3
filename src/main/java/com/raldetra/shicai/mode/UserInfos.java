/*
 * Adds a join code and a join time to Users; joinTime uses the same text format that DateUtil
 * parses.
 */
package com.raldetra.shicai.mode;

/** 用户列表的一行 (JoinPeoples.UserInfo, SearchBase.userInfos): Users 加上参与号码和参与时间 */
public class UserInfos extends Users {
	public String getJoinCode() {
		return joinCode;
	}
	public String getJoinTime() {
		return joinTime;
	}
	private String joinCode;
	private String joinTime;//yyyy-MM-dd HH:mm:ss
}
