/*
 * Keeps the parent link page unchanged and only retitles it. This must happen after
 * super.onCreate, because txt_title exists only once the parent has set the layout.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.widget.TextView;

import com.raldetra.shicai.R;

/**
 * 聊天室图片公告的链接: 与商品详情同一个网页界面, 打开聊天室存入的 "link"
 */
public class SysChatMSGLinkActivity extends ApplyForLinkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_title)).setText("公告详情");
	}
}
