/*
 * Pairs a success flag and a has-data flag, both kept as strings, with a list of ChatUserInfos
 * entries; the getter returns the stored list itself, not a copy.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class ChatUserInfosBase {
	public String getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getHasData() {
		return hasData;
	}
	public void setHasData(String hasData) {
		this.hasData = hasData;
	}
	public ArrayList<ChatUserInfos> getChatUserInfos() {
		return ChatUserInfos;
	}
	public void setChatUserInfos(ArrayList<ChatUserInfos> chatUserInfos) {
		ChatUserInfos = chatUserInfos;
	}
	private String isSuccess;
	private String hasData;
	private ArrayList<ChatUserInfos> ChatUserInfos;
}
