/*
 * Shows a web page inside an embedded WebView. It starts from the "link" extra and falls back to a
 * fixed address when that extra is not an http or https URL. initView sets up the title bar and
 * WebView settings, then calls loadWeb. loadWeb loads intUrl and attaches two clients: one keeps
 * link navigation inside the view and redirects failed loads to the fallback, the other drives the
 * progress bar. The home button reloads from the stored "oldLink" value, and the back key walks
 * back through page history before closing the screen.
 */
package com.raldetra.shicai.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.CreateNewWindow;

public class SelectStoreLinkActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private CreateNewWindow mMoreWindow;
	private SharedPreferencesUtil util;
	private ProgressBar bar; // 进度条
	/**
	 * intUrl is the address loadWeb opens next. reScource starts from the "shortName" extra and is
	 * overwritten whenever a non-fallback load fails.
	 */
	private String intUrl, reScource;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_link);
		util = SharedPreferencesUtil.getInstance(this);

		// initData must run before initView, because initView ends in loadWeb, which reads intUrl.
		initData();
		initView();
	}

	private void initData() {
		intUrl = getIntent().getStringExtra("link");
		reScource = getIntent().getStringExtra("shortName");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		TextView txt_message_title = (TextView) findViewById(R.id.txt_title_right);
		layout_title_back.setOnClickListener(this);
		layout_title_right.setVisibility(View.VISIBLE);// 显示首页按钮
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_message_title.setText("网站首页");
		layout_title_right.setOnClickListener(this);
		// The title comes from the stored "StoreNmae" key and is empty when nothing was saved.
		txt_title.setText(util.getString("StoreNmae", ""));
		ImageView img_link_sponsor = (ImageView) findViewById(R.id.img_link_sponsor);
		ImageView img_link_pay = (ImageView) findViewById(R.id.img_link_pay);
		img_link_pay.setVisibility(View.VISIBLE);
		img_link_sponsor.setVisibility(View.INVISIBLE);
		// 支付
		img_link_pay.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		
		//html  HTML5
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 设置自适应屏幕，两者合用
		webView.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小

		// 缩放至屏幕的大小
		webView.getSettings().setLoadWithOverviewMode(true); // setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// bar has to be assigned before loadWeb runs, since the chrome client attached there
		// writes to it on every progress change.
		bar = (ProgressBar) findViewById(R.id.webview_progress);
		loadWeb();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back: // 返回
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right: // 首页
			// intUrl is replaced, not just reloaded, so any later loadWeb call also opens the
			// saved home link, or the fallback when none is stored.
			intUrl = util.getString("oldLink", "http://i.meituan.com");
			loadWeb();
			break;
		case R.id.img_link_pay: // 支付
			// Only a stored login flag opens the apply screen. It receives webView.getUrl(), the
			// page currently shown, which may differ from intUrl after in-page navigation.
			if (util.getBoolean("islogin", false)) {
				Intent intent = new Intent(this, ApplyForActivity.class);
				intent.putExtra("urlLink", webView.getUrl());
				startActivity(intent);
			} else {
				myIntent(this, LogInActivity.class);
			}
			break;
		}

	}

	/**
	 * Each call starts the load and then builds and attaches fresh WebViewClient and
	 * WebChromeClient instances.
	 */
	private void loadWeb() {
		// 加载网页
		webView.loadUrl(URLUtil.isNetworkUrl(intUrl) ? intUrl : "http://i.meituan.com");
		/*** webview的高级交互设置 ***/
		WebViewClient client = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
				webView.loadUrl(url);
				// 相应完成返回 true
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// 兜底页本身失败（如断网）时不再重载，免得无休止地重试
				if (!failingUrl.startsWith("http://i.meituan.com")) {
					view.loadUrl("http://i.meituan.com");
					reScource = "meituan";
				}
			}
		};
		webView.setWebViewClient(client);
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				// The bar hides at exactly 100 and reappears on any later progress value below
				// that, such as when the next page starts.
				if (newProgress == 100) {
					// 隐藏进度条
					bar.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.VISIBLE);
				}
			}

		};
		webView.setWebChromeClient(chromeClient);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean IsBack = false;
		// The method returns true only when the WebView consumed back by stepping through its
		// history. On the first page, back closes the activity with the zoom-out animation
		// instead.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// 返回键退回
			webView.goBack();
			IsBack = true; // 已处理返回事件
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			IsBack = false;
		}
		return IsBack;

	}


}
