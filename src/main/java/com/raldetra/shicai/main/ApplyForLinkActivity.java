/*
 * Shows a web page inside the app, taking its address from the "link" preference and hiding the
 * title bar's two image buttons. onCreate loads the layout, initData reads the address, and
 * initView wires the title bar and WebView before loadWeb starts loading. Links tapped in the page
 * open in the same WebView, and a progress bar follows each load. The back key steps back through
 * the WebView history and closes the screen with the zoom animation only when there is no earlier
 * page.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.util.SharedPreferencesUtil;

public class ApplyForLinkActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferencesUtil util;
	private String intUrl;
	private WebView webView;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_link);
		util = SharedPreferencesUtil.getInstance(this);
		initData();
		initView();
	}

	private void initData() {
		// An empty string is the default when no "link" value has been saved.
		intUrl = util.getString("link", "");
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("商品详情");
		layout_title_back.setOnClickListener(this);
		ImageView img_link_sponsor = (ImageView) findViewById(R.id.img_link_sponsor);
		ImageView img_link_pay = (ImageView) findViewById(R.id.img_link_pay);
		// Both image views are in the shared layout but are not used on this screen, so they are
		// removed from the layout rather than just made invisible.
		img_link_sponsor.setVisibility(View.GONE);
		img_link_pay.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		//显示加载的滚动条
		bar = (ProgressBar) findViewById(R.id.webview_progress);
		// loadWeb runs only after bar is assigned, because the progress callback set up there
		// writes to bar.
		loadWeb();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When there is a previous page, the back key is consumed so the activity stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
			// Returning false after finish() means the key event is not marked as handled here.
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			return false;
        }//退出H5界面
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;

		default:
			break;
		}
	}
	
	private void loadWeb() {
		//WebView加载web资源
        webView.loadUrl(intUrl);
        //覆写shouldOverrideUrlLoading实现内部显示而不跳转到外部浏览器
        webView.setWebViewClient(new WebViewClient() {
            //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				// The bar is hidden at 100 and shown again while a later page loads.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.VISIBLE);
				}
			}
        });
        
	}

}
