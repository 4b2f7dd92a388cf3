package com.umeng.socialize.bean;

/**
 * Stand-in for the share/sign-in SDK's SHARE_MEDIA (the SDK is not on Maven Central):
 * the platforms the app signs in with and shares to.
 */
public enum SHARE_MEDIA {
	QQ, SINA, WEIXIN, WEIXIN_CIRCLE
}
