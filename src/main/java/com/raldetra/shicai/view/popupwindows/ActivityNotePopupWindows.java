/*
 * A rule popup built entirely by BasePopupWindows: only the content block runs the fade_ins
 * animation, and txt_activityNote_finish closes it.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;

import com.raldetra.shicai.R;

/**
 * 活动规则说明弹窗，点关闭或窗外关闭。
 */
public class ActivityNotePopupWindows extends BasePopupWindows {
	public ActivityNotePopupWindows(Activity mContext, View parent) {
		super(mContext, parent, R.layout.activity_note_popupwindows, R.id.layout_activityNote_content,
				R.anim.fade_ins, R.id.txt_activityNote_finish);
	}
}
