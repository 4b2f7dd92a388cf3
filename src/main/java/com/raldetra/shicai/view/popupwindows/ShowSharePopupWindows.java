/*
 * Share sheet whose text invites friends to an activity. It appends NetConf.BASE_SHARURL with the
 * activity id as the cId query parameter, so cId 42 ends the text with ?cId=42.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;

import com.raldetra.shicai.config.NetConf;

/**
 * 分享一个活动：选微信好友、朋友圈、QQ 或新浪微博，经分享 SDK 发出活动链接。
 */
public class ShowSharePopupWindows extends SharePopupWindows {
	public ShowSharePopupWindows(Activity mContext, View parent, String cId) {
		super(mContext, parent, "快来和我一起参与这个食材活动吧！" + NetConf.BASE_SHARURL + "?cId=" + cId);
	}
}
