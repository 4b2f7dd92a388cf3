/*
 * Shows a shared web page whose title and address were stored in preferences by the list that
 * opened it. It uses the product-link layout with its action buttons hidden. Navigation stays
 * inside the WebView, a progress bar follows loading, and the back key steps through the page
 * history before closing.
 */
package com.raldetra.shicai.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.util.SharedPreferencesUtil;

/**
 * 分享网页: 首页列表横幅的分享 (isShareWeb 不为 "0" 时), 显示首页列表存下的 shareUrl。
 */
public class ShareWebActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private ProgressBar bar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_link);
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(this);
		((TextView) findViewById(R.id.txt_title)).setText(util.getString("shareTittle", ""));
		findViewById(R.id.layout_title_back).setOnClickListener(this);
		// The shared link layout has sponsor and pay buttons that this page does not use.
		findViewById(R.id.img_link_sponsor).setVisibility(View.GONE);
		findViewById(R.id.img_link_pay).setVisibility(View.GONE);
		bar = (ProgressBar) findViewById(R.id.webview_progress);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				// The bar is hidden once loading reaches 100 and is never shown again, even for
				// pages loaded later.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				}
			}
		});
		// An empty string is loaded if no address was stored.
		webView.loadUrl(util.getString("shareUrl", ""));
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the WebView's history first, and closes the screen only when there is
		// no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
