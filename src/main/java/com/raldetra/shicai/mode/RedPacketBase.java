/*
 * Result of grabbing a red packet, carried between screens as a Serializable extra. Every scalar
 * is a string. userList holds UserList items, which are Serializable too, so the whole object can
 * be serialized, list included.
 */
package com.raldetra.shicai.mode;

import java.io.Serializable;
import java.util.ArrayList;

/** 抢红包 (getMoneyPacket) 返回, 作为 Intent extra 传递所以 Serializable */
public class RedPacketBase implements Serializable {
	public String getIsSuccess() {
		return isSuccess;
	}
	public String getScore() {
		return score;
	}
	public String getPrizeScore() {
		return prizeScore;
	}
	public String getBonusScore() {
		return bonusScore;
	}
	public ArrayList<UserList> getUserList() {
		return userList;
	}
	public String getHeadImg() {
		return headImg;
	}
	public String getTittle() {
		return tittle;
	}
	public String getNickName() {
		return nickName;
	}
	public String getPrice() {
		return price;
	}
	public String getUserSumMoney() {
		return userSumMoney;
	}
	public String getSumPrice() {
		return sumPrice;
	}
	public String getCount() {
		return count;
	}
	public String getUserCount() {
		return userCount;
	}
	private String isSuccess;
	private String score;
	private String prizeScore;
	private String bonusScore;
	/**
	 * Stays null when it is never filled; getUserList returns this same list, not a copy, so
	 * changes made through it show in this object.
	 */
	private ArrayList<UserList> userList;
	private String headImg;
	private String tittle;
	private String nickName;
	private String price;
	private String userSumMoney;
	private String sumPrice;
	private String count;
	private String userCount;
}
