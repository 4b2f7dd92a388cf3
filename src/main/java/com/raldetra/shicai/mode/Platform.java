/*
 * Read-only mall entry; CreateNewWindow shows pName and pLogo, and URL-decodes url before passing
 * it to LinkActivity as the link.
 */
package com.raldetra.shicai.mode;

/** 商城平台 (VersionBase.platforms 的元素), url 经过 URL 编码 */
public class Platform {
	public String getpLogo() {
		return pLogo;
	}
	public String getpName() {
		return pName;
	}
	public String getShortName() {
		return shortName;
	}
	public String getUrl() {
		return url;
	}
	private String pLogo;
	private String pName;
	private String shortName;
	private String url;
}
