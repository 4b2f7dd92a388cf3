/*
 * Builds one full-screen ImageView per drawable id, scaled to fill the page. Only the last page
 * forwards taps to a listener set from outside, which ends the guide. Pages are created fresh in
 * instantiateItem and dropped in destroyItem.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页: 每页一张全屏图; 点击监听只挂在最后一页, 引导在那里结束。
 */
public class GuideViewPagerAdapter extends PagerAdapter {
	private int[] images;
	private Context context;
	private View.OnClickListener clickListener;

	public GuideViewPagerAdapter(int[] images, Context context) {
		this.images = images;
		this.context = context;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is made on every call because destroyItem removes the old one from the
		// container.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(images[position]);
		// With three images, only index 2 gets a handler; taps on earlier pages do nothing.
		if (position == images.length - 1) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so setClickListener can be called after
					// pages exist; if none is set, the tap is ignored.
					if (clickListener != null)
						clickListener.onClick(v);
				}
			});
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
