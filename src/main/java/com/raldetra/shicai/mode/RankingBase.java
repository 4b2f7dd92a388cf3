/*
 * Holds a list of RankInfo entries together with the current user's own rank, wScore and friend
 * count, plus success and has-data strings.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class RankingBase {
	public String getFriendsCount() {
		return friendsCount;
	}
	public void setFriendsCount(String friendsCount) {
		this.friendsCount = friendsCount;
	}
	public String getMyWscore() {
		return myWscore;
	}
	public void setMyWscore(String myWscore) {
		this.myWscore = myWscore;
	}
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
	public String getMyRanking() {
		return myRanking;
	}
	public void setMyRanking(String myRanking) {
		this.myRanking = myRanking;
	}
	public ArrayList<RankInfo> getRanking() {
		return Ranking;
	}
	public void setRanking(ArrayList<RankInfo> ranking) {
		Ranking = ranking;
	}
	private String isSuccess;
	private String hasData;
	/**
	 * myRanking is stored apart from the Ranking list, and nothing here looks the user up in that
	 * list, so the two can disagree if they are set from different data.
	 */
	private String myRanking;
	private String myWscore;
	private String friendsCount;
	private ArrayList<RankInfo> Ranking;
}
