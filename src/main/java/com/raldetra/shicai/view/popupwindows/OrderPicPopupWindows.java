/*
 * Full-screen popup that shows an image loaded from a URL and closes when the image is tapped. The
 * constructor does not show it. It keeps the anchor so that a later show() can drop the window
 * down below that view.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;

/**
 * 订单截图: 在标题栏下方展开商品截图, 点图片收起。构造时不显示, 由 show() 显示。
 */
public class OrderPicPopupWindows extends PopupWindow {
	private View anchor;

	public OrderPicPopupWindows(Activity mContext, View anchor, String imageUrl) {
		this.anchor = anchor;
		View view = View.inflate(mContext, R.layout.apply_img_popupwindows, null);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable, together with the focusable and outside-touchable settings, lets
		// touches outside the window and the back key dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);

		ImageView img_join = (ImageView) view.findViewById(R.id.img_join);
		ImageLoader.getInstance().displayImage(imageUrl, img_join, Constants.options_F_loading_b);
		img_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Must be called after construction; nothing is displayed until this runs.
	 */
	public void show() {
		showAsDropDown(anchor);
	}
}
