/*
 * Carries success and has-data strings alongside a list of Comments held in the capitalised field
 * Comment; every field is null until set, and the list getter returns the stored reference.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

public class CommentBase {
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
	public ArrayList<Comments> getComment() {
		return Comment;
	}
	public void setComment(ArrayList<Comments> comment) {
		Comment = comment;
	}
	private String isSuccess;
	private String hasData;
	private ArrayList<Comments> Comment;
}
