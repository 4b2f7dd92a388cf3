/*
 * Passes the ranking help layout, its content container id, the fade-in animation and the finish
 * button id to BasePopupWindows. Unlike the other help popups, it names a content view instead of
 * 0.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;

import com.raldetra.shicai.R;

/**
 * 排行榜问号说明：影响力与红利怎么算，点知道了或窗外关闭。
 */
public class RankingQPopupWindows extends BasePopupWindows {
	public RankingQPopupWindows(Activity mContext, View parent) {
		super(mContext, parent, R.layout.ranking_q_popupwindows, R.id.layout_rankingQ_content,
				R.anim.fade_ins, R.id.txt_rankingQ_finish);
	}
}
