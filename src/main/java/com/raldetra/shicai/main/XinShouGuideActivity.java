/*
 * Steps through a four-image tutorial overlay, one image per tap anywhere on the layout. The
 * fourth tap sets "isOneShow" to false in OneSharedPreferencesUtil and closes the screen.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldetra.shicai.R;
import com.raldetra.shicai.util.OneSharedPreferencesUtil;

public class XinShouGuideActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_teach001,img_teach002,img_teach003,img_teach004;
	/**
	 * Index of the tutorial image now shown, from 0 to 3.
	 */
	private int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFullScreen();
		setContentView(R.layout.guide_popupwindows);
		initView();
	}
	private void initView() {
		RelativeLayout layout_guide = (RelativeLayout)findViewById(R.id.layout_guide);
		img_teach001 = (ImageView)findViewById(R.id.img_teach001);
		img_teach002 = (ImageView)findViewById(R.id.img_teach002);
		img_teach003 = (ImageView)findViewById(R.id.img_teach003);
		img_teach004 = (ImageView)findViewById(R.id.img_teach004);
		layout_guide.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each tap hides the current image, shows the next one and advances count. Only a tap at
		// count 3 writes the flag and finishes.
		if(count==0){
			img_teach001.setVisibility(View.GONE);
			img_teach002.setVisibility(View.VISIBLE);
			count=1;
		}else if(count==1){
			img_teach002.setVisibility(View.GONE);
			img_teach003.setVisibility(View.VISIBLE);
			count=2;
		}else if(count==2){
			img_teach003.setVisibility(View.GONE);
			img_teach004.setVisibility(View.VISIBLE);
			count=3;
		}else if(count==3){
			OneSharedPreferencesUtil.getInstance(this).setBoolean("isOneShow", false);
			finish();
			count=0;
		}
	}
}
