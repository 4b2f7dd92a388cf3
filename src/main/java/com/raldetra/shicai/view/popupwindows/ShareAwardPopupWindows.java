/*
 * Reuses the share sheet with a fixed congratulation text followed by NetConf.BASE_SHARURL, then
 * attaches the given bitmap as a UMImage.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.raldetra.shicai.config.NetConf;
import com.umeng.socialize.media.UMImage;

/**
 * 晒中奖：选微信好友、朋友圈、QQ 或新浪微博，经分享 SDK 发出中奖页面的截图。
 */
public class ShareAwardPopupWindows extends SharePopupWindows {
	public ShareAwardPopupWindows(Activity mContext, View parent, Bitmap bitmap) {
		super(mContext, parent, "我在食材中奖啦，你也来试试手气吧！" + NetConf.BASE_SHARURL);
		// Runs after the super constructor, which has already created mController and set the
		// text, so the image is added to that same share content.
		mController.setShareMedia(new UMImage(mContext, bitmap));
	}
}
