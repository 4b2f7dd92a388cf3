/*
 * Adds a rank number to Users; getWScore only returns getwScore under a capitalised name.
 */
package com.raldetra.shicai.mode;

/** 榜单的一行 (RankingBase.Ranking): Users 加上名次 */
public class RankInfo extends Users {
	public String getWScore() {
		return getwScore();
	}
	public String getNumber() {
		return number;
	}
	private String number;
}
