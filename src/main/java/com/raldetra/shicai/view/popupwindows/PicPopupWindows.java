/*
 * Full-screen popup that shows an image loaded from a URL and closes when the image is tapped. It
 * appears as soon as it is constructed, placed at the bottom of the parent's window.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;

/**
 * 全屏查看一张网络图片, 点图片关闭。与 ApplyForActivity.PicPopupWindows 相同, 只是图片来自 URL。
 */
public class PicPopupWindows extends PopupWindow {
	public PicPopupWindows(Activity mContext, View parent, String imageUrl) {

		View view = View.inflate(mContext, R.layout.apply_img_popupwindows, null);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// The window is shown before the image view is looked up and the load started. The image
		// therefore arrives asynchronously into a window that is already on screen.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();

		ImageView img_join = (ImageView) view.findViewById(R.id.img_join);
		ImageLoader.getInstance().displayImage(imageUrl, img_join, Constants.options_F_loading_b);
		// Tapping the image is the in-window way to close it. Touches outside and the back key
		// also dismiss it, because of the background and focus settings above.
		img_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
