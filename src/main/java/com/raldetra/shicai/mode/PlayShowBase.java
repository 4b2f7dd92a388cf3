/*
 * Holds success and has-data strings and a list of PlayerShows in the field PlayerShow; the getter
 * and setter pass the list reference through without copying, so changes made through one holder
 * show up for all of them.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class PlayShowBase {
	public String getHasData() {
		return hasData;
	}
	public void setHasData(String hasData) {
		this.hasData = hasData;
	}
	public String getIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}
	public ArrayList<PlayerShows> getPlayerShow() {
		return PlayerShow;
	}
	public void setPlayerShow(ArrayList<PlayerShows> playerShow) {
		PlayerShow = playerShow;
	}
	private String hasData;
	private String isSuccess;
	private ArrayList<PlayerShows> PlayerShow;
}
