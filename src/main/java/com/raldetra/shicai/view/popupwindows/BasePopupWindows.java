/*
 * Subclasses only pass resource ids. All the work happens in this constructor, which ends with the
 * window shown and the close listener set.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

/**
 * 全屏弹窗的共用部分：载入布局，内容区（contentId 为 0 时整个布局）放进场动画，在底部显示；
 * 点关闭按钮或窗外关闭。构造即显示。
 */
abstract class BasePopupWindows extends PopupWindow {
	BasePopupWindows(Activity mContext, View parent, int layoutId, int contentId, int animId, int closeId) {
		View view = View.inflate(mContext, layoutId, null);
		(contentId == 0 ? view : view.findViewById(contentId))
				.startAnimation(AnimationUtils.loadAnimation(mContext, animId));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background is what lets a touch outside the window dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		// closeId must exist in the inflated layout, or findViewById returns null here.
		view.findViewById(closeId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
