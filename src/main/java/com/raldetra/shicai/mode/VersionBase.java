/*
 * Response of the version check. version and downloadUrl describe the update. platforms is the
 * list that CreateNewWindow.initData keeps for the whole process, and slogans is only handed out
 * by its getter.
 */
package com.raldetra.shicai.mode;

import java.util.ArrayList;

/** "version" 接口返回: 版本更新和商城/口号列表 */
public class VersionBase {
	public String getIsSuccess() {
		return isSuccess;
	}
	public String getVersion() {
		return version;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public ArrayList<Platform> getPlatforms() {
		return platforms;
	}
	public ArrayList<Slogan> getSlogans() {
		return slogans;
	}
	private String isSuccess;
	private String version;
	private String downloadUrl;
	private ArrayList<Platform> platforms;
	private ArrayList<Slogan> slogans;
}
