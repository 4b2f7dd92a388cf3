/*
 * Full-screen step-through guide. The four teaching images are kept in order in steps. Each click
 * on the layout advances count, hiding the current image and showing the next. Once count reaches
 * the last index, the next click dismisses the window instead.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.raldetra.shicai.R;

/**
 * 新手引导 (标题栏按钮): 与 XinShouGuideActivity 同一套四张教学图, 每次点击显示下一张, 第四次点击关闭。构造即显示。
 */
public class XinShouPopupWindows extends PopupWindow implements View.OnClickListener {
	private View[] steps;
	/**
	 * Index into steps of the image being shown; it only moves forward.
	 */
	private int count = 0;

	public XinShouPopupWindows(Activity mContext, View parent) {
		View view = View.inflate(mContext, R.layout.guide_popupwindows, null);
		steps = new View[] { view.findViewById(R.id.img_teach001), view.findViewById(R.id.img_teach002),
				view.findViewById(R.id.img_teach003), view.findViewById(R.id.img_teach004) };
		view.findViewById(R.id.layout_guide).setOnClickListener(this);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// With four steps, clicks one to three move count 0→1→2→3, and the fourth click sees count
		// 3 and dismisses.
		if (count == steps.length - 1) {
			dismiss();
			return;
		}
		steps[count].setVisibility(View.GONE);
		steps[++count].setVisibility(View.VISIBLE);
	}
}
