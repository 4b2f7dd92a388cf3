/*
 * Shows the first-run guide: a ViewPager over four drawable images with a row of four indicator
 * dots. Selecting a page highlights its dot and hides the dots on the last page. Any click passed
 * back by the adapter sets the "isOnelogin" preference to false, opens MainActivity and closes the
 * guide.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.GuideViewPagerAdapter;
import com.raldetra.shicai.util.OneSharedPreferencesUtil;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	/**
	 * images and imageViews both hold four entries; the page index picks a dot, and the last-page
	 * test uses imageViews.length.
	 */
	private int images[];
	private ImageView[] imageViews;
	private LinearLayout layout_indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFullScreen();
		setContentView(R.layout.activity_guide);
		
		// initData must run first because initView builds the adapter from images.
		initData();
		initView();
	}
	private void initData() {
		images = new int[]{
				R.drawable.story001,
				R.drawable.story002,
				R.drawable.story003,
				R.drawable.story004
		};
	}
	
	private void initView() {
		imageViews = new ImageView[]{
			(ImageView)findViewById(R.id.img_indicator1),
			(ImageView)findViewById(R.id.img_indicator2),
			(ImageView)findViewById(R.id.img_indicator3),
			(ImageView)findViewById(R.id.img_indicator4),
		};
		layout_indicator = (LinearLayout)findViewById(R.id.layout_indicator);
		ViewPager vpg_guide = (ViewPager)findViewById(R.id.vpg_guide);
		GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(images, this);
		vpg_guide.setAdapter(adapter);
		vpg_guide.setOnPageChangeListener(this);
		adapter.setClickListener(this);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		changBg(arg0);
		// With four pages (0 to 3), selecting page 3 hides the dots and going back to page 2 shows
		// them again.
		if(arg0 == imageViews.length-1){
			layout_indicator.setVisibility(View.GONE);
		}else{
			layout_indicator.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Gives the selected dot page002 and every other dot page001.
	 */
	private void changBg(int num){
		for (int i = 0; i < imageViews.length; i++) {
			if(num == i){
				imageViews[i].setBackgroundResource(R.drawable.page002);
			}else{
				imageViews[i].setBackgroundResource(R.drawable.page001);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Clearing the flag before leaving is what records that the guide has been seen.
		OneSharedPreferencesUtil.getInstance(this).setBoolean("isOnelogin", false);
		myIntent(this, MainActivity.class);
		finish();
	}
}
