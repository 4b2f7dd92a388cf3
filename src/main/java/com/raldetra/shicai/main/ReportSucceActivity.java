/*
 * Confirmation page shown after a report is sent; the only ways out are the "close" title button
 * and the back key, both finishing with the closing animation.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;

/**
 * 举报成功页面
 */
public class ReportSucceActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_report_succe);
		initView();
	}
	
	private void initView() {
		//标题栏初始化
		RelativeLayout layout_title_back=(RelativeLayout)findViewById(R.id.layout_title_back);//返回按钮
		TextView txt_title=(TextView)findViewById(R.id.txt_title);//标题
		txt_title.setText("提交成功");
		// The shared title bar's back button is hidden, leaving the close button and the back key
		// as the only exits.
		layout_title_back.setVisibility(View.GONE);
		RelativeLayout layout_title_right=(RelativeLayout)findViewById(R.id.layout_title_right);//右上角布局
		TextView txt_message_title=(TextView)findViewById(R.id.txt_title_right);//右上角按钮
		layout_title_right.setVisibility(View.VISIBLE);//显示
		//标题栏赋值
		txt_message_title.setText("关闭");
		layout_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_right://“关闭”按钮
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		}
	}
	
	/**
	 * 返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the custom closing animation, then still passes the event on to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
