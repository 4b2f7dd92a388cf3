/*
 * Describes one slogan by its id, image and name, all held as strings that start as null and
 * change only through the matching setters.
 */
package com.raldetra.shicai.mode;

public class Slogan {
	public String getSloganId() {
		return sloganId;
	}
	public void setSloganId(String sloganId) {
		this.sloganId = sloganId;
	}
	public String getSloganImg() {
		return sloganImg;
	}
	public void setSloganImg(String sloganImg) {
		this.sloganImg = sloganImg;
	}
	public String getSloganName() {
		return sloganName;
	}
	public void setSloganName(String sloganName) {
		this.sloganName = sloganName;
	}
	private String sloganId;
	private String sloganImg;
	private String sloganName;
}
