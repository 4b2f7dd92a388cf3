/*
 * Decides the first screen once per launch. The isOnelogin flag defaults to true, so a fresh
 * install opens the guide. The activity then finishes, so Back never returns to this routing
 * screen.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;

import com.raldetra.shicai.util.OneSharedPreferencesUtil;

/**
 * 启动页: 首次运行 (isOnelogin 未被引导页清掉) 打开引导页, 之后直接进入主界面。
 */
public class StartActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (OneSharedPreferencesUtil.getInstance(this).getBoolean("isOnelogin", true)) {
			myIntent(this, GuideActivity.class);
		} else {
			myIntent(this, MainActivity.class);
		}
		finish();
	}
}
