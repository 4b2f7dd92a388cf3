package com.raldetra.shicai.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.Platform;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.CreateNewWindow;

/**
 * 活动背后的商品页：显示存下的 link。赞助按钮把商品交给该商城的 LinkActivity 核价（isBlueStore 已由
 * 打开者设为 true，核价后进入 NewActivity 发起同款活动）。
 */
public class CommodityLinkActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferencesUtil util;
	private WebView webView;
	private ProgressBar bar;
	private String platform;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_link);
		util = SharedPreferencesUtil.getInstance(this);
		platform = getIntent().getStringExtra("platform");
		((TextView) findViewById(R.id.txt_title)).setText("商品详情");
		findViewById(R.id.layout_title_back).setOnClickListener(this);
		ImageView img_link_sponsor = (ImageView) findViewById(R.id.img_link_sponsor);
		img_link_sponsor.setBackgroundResource(R.drawable.btn_choose001_selected);
		img_link_sponsor.setOnClickListener(this);
		findViewById(R.id.img_link_pay).setVisibility(View.INVISIBLE);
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
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				}
			}
		});
		webView.loadUrl(util.getString("link", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_link_sponsor:
			String storeNmae = "";
			for (Platform p : CreateNewWindow.getPlatforms()) {
				if (p.getShortName().equals(platform)) {
					storeNmae = p.getpName();
				}
			}
			Intent intent = new Intent(this, LinkActivity.class);
			intent.putExtra("link", webView.getUrl());
			intent.putExtra("shortName", platform);
			intent.putExtra("storeImg", util.getString("storeImg", ""));
			intent.putExtra("storeNmae", storeNmae);
			startActivity(intent);
			finish();
			break;
		default:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
