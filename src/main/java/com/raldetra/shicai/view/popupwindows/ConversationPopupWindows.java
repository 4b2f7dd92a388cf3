/*
 * Passes content id 0, so the whole inflated layout runs the entry animation instead of one inner
 * block.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;

import com.raldetra.shicai.R;

/**
 * 聊天室封号规则: 创建即显示, 点"我知道了"或点外面关闭
 */
public class ConversationPopupWindows extends BasePopupWindows {
	public ConversationPopupWindows(Activity mContext, View parent) {
		super(mContext, parent, R.layout.conversation_popupwindows, 0,
				R.anim.fade_ins, R.id.btn_conversation_close);
	}
}
