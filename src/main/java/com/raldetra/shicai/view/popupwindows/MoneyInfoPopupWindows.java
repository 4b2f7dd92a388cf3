/*
 * Passes the asset-help layout, a content id of 0, the fade-in animation and the close button id
 * to BasePopupWindows, and adds nothing of its own.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;

import com.raldetra.shicai.R;

/**
 * 资产说明: 零钱、体验金、红利和收益明细的帮助文字, "知道了"关闭。构造即显示。
 */
public class MoneyInfoPopupWindows extends BasePopupWindows {
	public MoneyInfoPopupWindows(Activity mContext, View parent) {
		super(mContext, parent, R.layout.money_info_popupwindows, 0,
				R.anim.fade_ins, R.id.txt_moneyInfo_close);
	}
}
