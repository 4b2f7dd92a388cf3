/*
 * Shows the award winner passed in through the "srowdFundings" intent extra: their avatar,
 * nickname and a formatted score. It also wires six controls: share a cropped screenshot, go back,
 * open the winner's user page, exchange the award, open the award detail, or pick a store.
 * initData must run before initView, because initView reads the award object right away.
 */
package com.raldetra.shicai.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.view.popupwindows.ShareAwardPopupWindows;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.text.DecimalFormat;

public class MyAwardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set once in initData from the intent. initView and every click branch read it without a null
	 * check, so the extra must be present when the activity starts.
	 */
	private SrowdFundings srowdFundings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_my_award);
		
		initData();
		initView();
	}

	private void initData() {
		srowdFundings = (SrowdFundings) getIntent().getSerializableExtra("srowdFundings");
	}

	private void initView() {
		RelativeLayout layout_title_left = (RelativeLayout) findViewById(R.id.layout_title_left);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		ImageView img_myAward_headImg = (ImageView) findViewById(R.id.img_myAward_headImg);
		ImageView img_myAward_exchange = (ImageView) findViewById(R.id.img_myAward_exchange);
		ImageView img_myAward_detail = (ImageView) findViewById(R.id.img_myAward_detail);
		EmojiconTextView txt_myAward_nickName = (EmojiconTextView) findViewById(R.id.txt_myAward_nickName);
		TextView txt_myAward_score = (TextView) findViewById(R.id.txt_myAward_score);
		TextView txt_myAward_shopping = (TextView) findViewById(R.id.txt_myAward_shopping);
		ImageLoader.getInstance().displayImage(srowdFundings.getPriceUserHead(), img_myAward_headImg, Constants.options_r_user);
		txt_myAward_nickName.setText(srowdFundings.getPriceUserNickName());
		
		// getMaxScore is a string parsed as a whole number, so a non-integer value throws
		// NumberFormatException here. The pattern "0.00" then adds two decimals, for example "150"
		// becomes "￥150.00" with the full-width currency sign in front.
		int maxScore = Integer.parseInt(srowdFundings.getMaxScore());
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		txt_myAward_score.setText("\uffe5" + decimalFormat.format(maxScore));

		img_myAward_exchange.setOnClickListener(this);
		img_myAward_detail.setOnClickListener(this);
		txt_myAward_shopping.setOnClickListener(this);
		layout_title_left.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);
		img_myAward_headImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_right:// 分享
			// The share popup is opened only when a screenshot bitmap was produced.
			Bitmap bitmap = takeScreenShot(this);
			if (bitmap != null) {
				new ShareAwardPopupWindows(this, v, bitmap);
			}
			break;
		case  R.id.layout_title_left:// 返回
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.img_myAward_headImg://头像对应的用户信息页面
			Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
			userInfoIntent.putExtra("uId", srowdFundings.getPriceUserId());
			startActivity(userInfoIntent);
			break;
		case R.id.img_myAward_exchange://兑换
			Intent intent = new Intent(this,ApplyForActivity.class);
			// The exchange screen gets the award's link-or-id value under the key "urlLink", not
			// the award object itself.
			intent.putExtra("urlLink", srowdFundings.getLinkOrId());
			startActivity(intent);
			overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			break;
		case R.id.img_myAward_detail://详细
			Intent detailIntent = new Intent(this, AwardInfoActivity.class);
			detailIntent.putExtra("srowdFundings", srowdFundings);
			// The detail screen gets the whole award plus isMy=true, so it can tell it was opened
			// from the user's own award.
			detailIntent.putExtra("isMy", true);
			startActivity(detailIntent);
			overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			break;
		case R.id.txt_myAward_shopping:
			myIntent(this,SelectStoreActivity.class);
			break;
		default:
			break;
		}
	}
	
	// 截图
	private static Bitmap takeScreenShot(Activity activity) {
		// 截取整个窗口的View
		View view = activity.getWindow().getDecorView();
		// Enabling and then building the drawing cache makes getDrawingCache return a bitmap of
		// the whole window, status bar included.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		// 获得系统状态栏的高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is the status bar height, which becomes the first
		// row of the crop.
		int statusBarHeight = frame.top;
		
		// The crop keeps the full display width and the display height minus the status bar. For
		// example, 1080x1920 with a 72-pixel bar starts at y=72 and keeps 1848 rows.
		int widthPixels =activity.getWindowManager().getDefaultDisplay().getWidth();
		int heightPixels =activity.getWindowManager().getDefaultDisplay().getHeight();
		
		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(bitmap, 0, statusBarHeight, widthPixels,
				heightPixels - statusBarHeight);
		// The cropped bitmap b is made before the cache is destroyed.
		view.destroyDrawingCache(); 
		return b;
	}
	
	/**
	 * 屏蔽物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses the same finish and close animation as the title-bar back button, and the
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return false;
	}
}
