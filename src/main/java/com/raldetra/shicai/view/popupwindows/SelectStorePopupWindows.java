package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.raldetra.shicai.R;

/**
 * 购买说明: 怎样在合作商城选购并提交订单, "知道了"关闭。构造即显示。
 */
public class SelectStorePopupWindows extends PopupWindow {
	public SelectStorePopupWindows(Activity mContext, View parent) {
		View view = View.inflate(mContext, R.layout.select_store_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();

		view.findViewById(R.id.txt_selectStore_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
