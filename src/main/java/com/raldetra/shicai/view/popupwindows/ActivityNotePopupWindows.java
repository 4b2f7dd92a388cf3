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
 * 活动规则说明弹窗，点关闭或窗外关闭。
 */
public class ActivityNotePopupWindows extends PopupWindow {
	public ActivityNotePopupWindows(Activity mContext, View parent) {
		View view = View.inflate(mContext, R.layout.activity_note_popupwindows, null);
		view.findViewById(R.id.layout_activityNote_content)
				.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		view.findViewById(R.id.txt_activityNote_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
