/*
 * Passes the purchase-help layout, a content id of 0, the fade-in animation and the close button
 * id to BasePopupWindows, and adds no behavior of its own.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;

import com.raldetra.shicai.R;

/**
 * 购买说明: 怎样在合作商城选购并提交订单, "知道了"关闭。构造即显示。
 */
public class SelectStorePopupWindows extends BasePopupWindows {
	public SelectStorePopupWindows(Activity mContext, View parent) {
		super(mContext, parent, R.layout.select_store_popupwindows, 0,
				R.anim.fade_ins, R.id.txt_selectStore_close);
	}
}
