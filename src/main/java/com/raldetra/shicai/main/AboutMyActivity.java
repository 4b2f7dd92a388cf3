/*
 * Shows a static about screen with its own title bar. The title bar's back area or the device back
 * key closes the screen with a zoom exit animation.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;

public class AboutMyActivity extends BaseActivity implements View.OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_about_my);
		initView();
	}
	
	private void initView(){
		RelativeLayout layout_title_back=(RelativeLayout)findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);
		TextView txt_title=(TextView)findViewById(R.id.txt_title);
		txt_title.setText("关于我们");
	}

	/**
	 * Only the title bar's back area registers this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}
	
	/**
	 * Back closes the screen the same way the title bar's back area does. Other keys get false
	 * without being handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return  false;
	}

}
