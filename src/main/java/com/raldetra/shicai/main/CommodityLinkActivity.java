/*
 * Adds a sponsor button to the inherited product web page. The button forwards the page's current
 * address to LinkActivity, along with the platform's short name, display name and stored logo.
 * Every other click goes to the parent's handler.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.Platform;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.CreateNewWindow;

/**
 * 活动背后的商品页：与商品详情同一个网页界面，显示存下的 link。赞助按钮把商品交给该商城的
 * LinkActivity 核价（isBlueStore 已由打开者设为 true，核价后进入 NewActivity 发起同款活动）。
 */
public class CommodityLinkActivity extends ApplyForLinkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView img_link_sponsor = (ImageView) findViewById(R.id.img_link_sponsor);
		img_link_sponsor.setVisibility(View.VISIBLE);
		// The button is shown here; the inherited layout alone does not display it.
		img_link_sponsor.setBackgroundResource(R.drawable.btn_choose001_selected);
		img_link_sponsor.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on anything other than the sponsor button keep the parent's behaviour.
		if (v.getId() != R.id.img_link_sponsor) {
			super.onClick(v);
			return;
		}
		String platform = getIntent().getStringExtra("platform");
		String storeNmae = "";
		// Maps the short name from the intent to its display name. No match leaves the name empty,
		// and if several match, the last one wins.
		for (Platform p : CreateNewWindow.getPlatforms()) {
			if (p.getShortName().equals(platform)) {
				storeNmae = p.getpName();
			}
		}
		Intent intent = new Intent(this, LinkActivity.class);
		// This is the page now shown, which may differ from the link first loaded if the user
		// navigated.
		intent.putExtra("link", ((WebView) findViewById(R.id.webview)).getUrl());
		intent.putExtra("shortName", platform);
		intent.putExtra("storeImg", SharedPreferencesUtil.getInstance(this).getString("storeImg", ""));
		intent.putExtra("storeNmae", storeNmae);
		startActivity(intent);
		// Finishing means backing out of LinkActivity does not return to this page.
		finish();
	}
}
