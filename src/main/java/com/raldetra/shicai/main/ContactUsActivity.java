/*
 * Shows a titled static text page. Subclasses change only the title and body through pageTitle and
 * pageText. The title-bar back button and the back key both close the page with the same zoom
 * transition.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raldetra.shicai.R;

/**
 * 联系我们: 静态页面, 标题栏返回或返回键关闭。
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_static_page);
		// The back area is the only view with this listener, so onClick does not check ids.
		findViewById(R.id.layout_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_title)).setText(pageTitle());
		((TextView) findViewById(R.id.txt_static_text)).setText(pageText());
	}

	/** 标题栏文字; UserAgreementActivity 换成自己的 */
	protected String pageTitle() {
		return "联系我们";
	}

	/** 正文的字符串资源 */
	protected int pageText() {
		return R.string.contact_us;
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			// The key is consumed so the default finish does not run a second transition.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
