/*
 * Shows a store's page in a WebView and lets the user price the item on screen or switch to
 * another store. The launching Intent supplies the start link, the store's short name, logo and
 * name. The title's right button opens a popup of six stores, fetching the store list from the
 * server first when it is empty. Choosing a store starts a new LinkActivity for it and closes this
 * one. The sponsor button sends the current page URL and short name to a price lookup, and a valid
 * result is saved in shared preferences before the screen closes. reScource is shared state: the
 * web client can change it on a load error, and the price lookup sends it.
 */
package com.raldetra.shicai.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.Platform;
import com.raldetra.shicai.mode.VersionBase;
import com.raldetra.shicai.util.DensityUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.Utils;
import com.raldetra.shicai.view.popupwindows.CreateNewWindow;
import com.raldetra.shicai.view.popupwindows.FastBlur;
import com.raldetra.shicai.view.popupwindows.KickBackAnimator;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

public class LinkActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private LinkNewWindow mMoreWindow;
	// 标题
	private TextView txt_title;
	// 右上角的view
	private RelativeLayout layout_title_right;
	/**
	 * Stores offered in the popup. showMoreWindow reads indices 0 to 5, so once filled the list
	 * must hold at least six entries.
	 */
	private ArrayList<Platform> platforms = new ArrayList<Platform>();
	private InfoManager manager;
	private SharedPreferencesUtil util;
	private String intUrl;
	/**
	 * Short name of the store on screen. It starts as the shortName extra and is sent with each
	 * price lookup.
	 */
	private String reScource;
	private String storeImg;
	private String storeNmae;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_link);
		util = SharedPreferencesUtil.getInstance(this);
		manager = new InfoManager();
		// initData must run before initView, which reads storeNmae for the title and intUrl for
		// the first load.
		initData();
		initView();
	}

	/**
	 * These keys match the extras myIntent puts, so a store picked in the popup reopens this
	 * screen with the same fields filled.
	 */
	private void initData() {
		platforms = CreateNewWindow.getPlatforms();
		intUrl = getIntent().getStringExtra("link");
		reScource = getIntent().getStringExtra("shortName");
		storeImg = getIntent().getStringExtra("storeImg");
		storeNmae = getIntent().getStringExtra("storeNmae");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		TextView txt_title_right = (TextView) findViewById(R.id.txt_title_right);
		layout_title_back.setOnClickListener(this);
		layout_title_right.setVisibility(View.VISIBLE);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title_right.setText("商城列表");
		layout_title_right.setOnClickListener(this);
		txt_title.setText(storeNmae);
		// 赞助按钮
		ImageView img_link_sponsor = (ImageView) findViewById(R.id.img_link_sponsor);
		// 添加支付按钮
		ImageView img_link_pay = (ImageView) findViewById(R.id.img_link_pay);
		img_link_sponsor.setBackgroundResource(R.drawable.btn_choose001_selected);
		// INVISIBLE, not GONE, so the pay button keeps its place in the layout.
		img_link_pay.setVisibility(View.INVISIBLE);
		img_link_sponsor.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		// JavaScript and DOM storage let store pages run their scripts. The wide viewport with
		// overview mode fits a desktop-width page to the screen at first, and zoom can then
		// enlarge it.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		bar = (ProgressBar) findViewById(R.id.webview_progress);
		// loadWeb runs last because its progress callback uses bar, which is looked up just above.
		loadWeb();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right:
			if (Utils.is_Network_Available(this)) {
				// An empty list means no store data yet. version() fetches it and its handler
				// opens the popup, so this tap shows nothing until the reply arrives, and nothing
				// at all if the request fails.
				if (platforms.size() == 0) {
					version();
				} else {
					if (mMoreWindow == null) { // 先判断窗口是不是已经创建
						// The popup is built and measured once, then reused on each later tap.
						mMoreWindow = new LinkNewWindow(this);
						mMoreWindow.init();
					}
					mMoreWindow.showMoreWindow(v, 0);
				}
			} else {
				showShortToast("请检查网络");
			}
			break;
		case R.id.img_link_sponsor:
			getCommodityPrice();
			break;
		default:
			break;
		}
	}

	private void loadWeb() {
		webView.loadUrl(intUrl);
		WebViewClient client = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link, including redirects, opens in this same WebView rather than an
				// outside browser; true tells the WebView that this load is already made.
				view.loadUrl(url);
				return true;
			}

			// On a load error a fixed fallback page is shown and reScource is switched to that
			// page's short name, so a later price lookup names the page actually on screen. When
			// the fallback itself fails (as it does offline), it is not loaded again, which would
			// only fail again without end.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (!failingUrl.startsWith("http://i.meituan.com")) {
					view.loadUrl("http://i.meituan.com");
					reScource = "meituan";
				}
			}
		};
		webView.setWebViewClient(client);
		WebChromeClient chromeClient = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				// The bar is hidden at 100 and shown again while a later page loads.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.VISIBLE);
				}
			}
		};
		webView.setWebChromeClient(chromeClient);
	}

	// 获取当前商品的价格
	private void getCommodityPrice() {
		final ZProgressHUD zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		zProgressHUD.show();
		// The page on screen is priced, not intUrl, since the user may have browsed on. The
		// one-argument URLEncoder.encode uses the platform default charset.
		String linkUrl = URLEncoder.encode(webView.getUrl());
		manager.getCommodityPrice(linkUrl, reScource, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				Gson gson = new Gson();
				Base base = gson.fromJson(json, new TypeToken<Base>() {
				}.getType());
				if (base.getIsSuccess().equals("1")) {// 请求成功
					// A price of exactly the string "2" stops here with a toast and leaves the
					// screen open.
					if (base.getPrice().equals("2")) {
						Toast.makeText(LinkActivity.this, "商品原价不得低于两元，请重新选择！", Toast.LENGTH_SHORT).show();
					} else {
						// Both branches save the same six preference keys, including StoreNmae
						// spelled with a capital S. The isBlueStore flag only decides whether
						// NewActivity is opened before this screen closes.
						if (util.getBoolean("isBlueStore", false)) {
							util.setString("platform", reScource);
							util.setString("storeImg", storeImg);
							util.setString("StoreNmae", storeNmae);
							util.setString("link", webView.getUrl());
							util.setString("price", base.getPrice());
							util.setString("oldPrice",base.getOldPrice());
							Intent intent = new Intent(LinkActivity.this, NewActivity.class);
							startActivity(intent);
							LinkActivity.this.finish();
							LinkActivity.this.overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
						} else {
							util.setString("platform", reScource);
							util.setString("storeImg", storeImg);
							util.setString("StoreNmae", storeNmae);
							util.setString("link", webView.getUrl());
							util.setString("price", base.getPrice());
							util.setString("oldPrice",base.getOldPrice());
							LinkActivity.this.finish();
							LinkActivity.this.overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);

						}
					}
					// The HUD is dismissed on both success branches and in onFailure, so it does
					// not stay up once a reply or failure arrives.
					zProgressHUD.dismiss();
				} else {
					zProgressHUD.dismiss();
					Toast.makeText(LinkActivity.this, base.getErrInfo(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				zProgressHUD.dismiss();
				Toast.makeText(LinkActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 获取版本信息
	private void version() {
		// "2", the saved user_uid (empty when absent) and "" are passed to the server as given.
		// Only isSuccess and the platform list are read from the reply.
		manager.version("2", util.getString("user_uid", ""), "", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				Gson gson = new Gson();
				VersionBase base = gson.fromJson(json, new TypeToken<VersionBase>() {
				}.getType());
				if (base.getIsSuccess().equals("1")) {// 请求成功
					platforms = base.getPlatforms();
					// Message 1 makes handler pass the list to CreateNewWindow.initData and open
					// the popup under the title's right button.
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, the UI
	 * thread, so handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CreateNewWindow.initData(platforms);
				if (mMoreWindow == null) { // 先判断窗口是不是已经创建
					mMoreWindow = new LinkNewWindow(LinkActivity.this);
					mMoreWindow.init();
				}
				mMoreWindow.showMoreWindow(layout_title_right, 0);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rel;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {// 表示按返回键
			rel = true;
			webView.goBack(); // 后退
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			rel = false;
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		} else {
			rel = super.onKeyDown(keyCode, event);
		}
		return rel;

	}

	/**
	 * Full-screen popup listing six stores over a blurred snapshot of the activity. init must be
	 * called before showMoreWindow, which reads the statusBarHeight that init measures; without
	 * init that value stays 0.
	 */
	class LinkNewWindow extends PopupWindow implements View.OnClickListener {
		private int mWidth;
		private int mHeight;
		private int statusBarHeight;
		private Activity mContext;
		private TextView[] textViews;
		private Bitmap mBitmap = null;
		private Bitmap overlay = null;
		private Handler mHandler = new Handler();

		public LinkNewWindow(Activity context) {
			this.mContext = context;
		}

		public void init() {
			Rect frame = new Rect();
			mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The visible frame's top is the height taken by the status bar above the app's area.
			statusBarHeight = frame.top;
			DisplayMetrics metric = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
			mWidth = metric.widthPixels; // 屏幕宽度（像素）
			mHeight = metric.heightPixels;
			// 设置PopupWindow的大小
			this.setWidth(mWidth);
			// This size is replaced in showMoreWindow, which sets its own width and height before
			// showing.
			this.setHeight(mHeight);

		}

		/**
		 * The first call snapshots the decor view and draws it at one eighth size with bitmap
		 * filtering; a 1080 x 1920 screen gives 135 x 240. It then blurs that copy with radius 25.
		 * Later calls return the cached overlay, so the background shows the screen as it looked
		 * at the first opening.
		 */
		private Bitmap blur() {
			View view;
			if (overlay != null) {
				return overlay;
			}
			long startMs = System.currentTimeMillis();
			view = mContext.getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
			// mBitmap is the view's own drawing cache, which destroy recycles.
			mBitmap = view.getDrawingCache();

			float scaleFactor = 8;
			float radius = 25;

			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();

			overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlay);
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(mBitmap, 0, 0, paint);

			overlay = FastBlur.doBlur(overlay, (int) radius, true);
			return overlay;
		}

		@SuppressWarnings("deprecation")
		public void showMoreWindow(View parent, int xOffset) {

			// The layout is inflated anew on each call, so text, icons and listeners are set again
			// every time the popup opens.
			View mView = LayoutInflater.from(mContext).inflate(R.layout.create_new_popupwindows, null);
			// 设置PopupWindow的View
			this.setContentView(mView);
			ImageView img_createNew_finish = (ImageView) mView.findViewById(R.id.img_createNew_finish);
			textViews = new TextView[6];
			textViews[0] = (TextView) mView.findViewById(R.id.txt_icon_store001);
			textViews[1] = (TextView) mView.findViewById(R.id.txt_icon_store002);
			textViews[2] = (TextView) mView.findViewById(R.id.txt_icon_store003);
			textViews[3] = (TextView) mView.findViewById(R.id.txt_icon_store004);
			textViews[4] = (TextView) mView.findViewById(R.id.txt_icon_store005);
			textViews[5] = (TextView) mView.findViewById(R.id.txt_icon_store006);
			// Each of the six slots takes the platform at the same index. With fewer than six
			// platforms, get throws IndexOutOfBoundsException.
			for (int i = 0; i < 6; i++) {
				textViews[i].setText(platforms.get(i).getpName());
				setStoreIcon(i);
			}
			final RelativeLayout layout_icon_store = (RelativeLayout) mView.findViewById(R.id.layout_icon_store);
			img_createNew_finish.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// isShowing keeps the close animation from starting on a popup already
					// dismissed.
					if (isShowing()) {
						closeAnimation(layout_icon_store);
					}
				}
			});
			showAnimation(layout_icon_store);

			DisplayMetrics metrics = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenHight = metrics.heightPixels;
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// The height stops short of the status bar, so the popup anchored at the bottom leaves
			// the bar uncovered. For example, 1920 minus 72 gives 1848 px.
			this.setHeight(screenHight - statusBarHeight);
			this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
			// Being focusable with a background set lets a touch outside or the back key dismiss
			// the popup.
			this.setOutsideTouchable(true);
			this.setFocusable(true);
			this.update();

			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}

		private void setStoreIcon(final int i) {
			// 75 dp converted to pixels, e.g. 225 px at density 3, sets each logo's bounds, which
			// setCompoundDrawables needs in order to draw.
			final int width = DensityUtil.dip2px(mContext, 75);
			final int height = DensityUtil.dip2px(mContext, 75);
			try {
				// Loads off the UI thread (a download on it blocks, or throws on a device), so the
				// popup opens at once and each logo is set when it has loaded; one that cannot be
				// had shows loading_s instead.
				ImageLoader.getInstance().loadImage(platforms.get(i).getpLogo(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failure goes through onLoadingComplete with a null bitmap, so both
						// outcomes share the one place that picks the drawable.
						onLoadingComplete(imageUri, view, null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap mBitmap) {
						if (mBitmap != null) {
							BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), mBitmap);
							bd.setBounds(0, 0, width, height);
							// The logo is placed above the store name as the top drawable.
							textViews[i].setCompoundDrawables(null, bd, null, null);
						} else {
							Drawable myFabImage = mContext.getResources().getDrawable(R.drawable.loading_s);
							myFabImage.setBounds(0, 0, width, height);

							textViews[i].setCompoundDrawables(null, myFabImage, null, null);

						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@SuppressLint("NewApi")
		private void showAnimation(final ViewGroup layout) {
			for (int i = 0; i < layout.getChildCount(); i++) {
				final View child = layout.getChildAt(i);
				child.setOnClickListener(this);
				child.setVisibility(View.INVISIBLE);
				mHandler.postDelayed(new Runnable() {
					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void run() {
						child.setVisibility(View.VISIBLE);
						ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
						fadeAnim.setDuration(500);
						KickBackAnimator kickAnimator = new KickBackAnimator();
						kickAnimator.setDuration(300);
						fadeAnim.setEvaluator(kickAnimator);
						fadeAnim.start();
					}
				}, i * 50);
			}
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void closeAnimation(final ViewGroup layout) {
			for (int i = 0; i < layout.getChildCount(); i++) {
				final View child = layout.getChildAt(i);
				child.setOnClickListener(this);
				mHandler.postDelayed(new Runnable() {
					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void run() {
						child.setVisibility(View.VISIBLE);
						ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 0, 1000);
						fadeAnim.setDuration(500);
						KickBackAnimator kickAnimator = new KickBackAnimator();
						kickAnimator.setDuration(300);
						fadeAnim.setEvaluator(kickAnimator);
						fadeAnim.start();
						fadeAnim.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator arg0) {

							}

							@Override
							public void onAnimationRepeat(Animator arg0) {

							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								child.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onAnimationCancel(Animator arg0) {

							}
						});

					}
				}, (layout.getChildCount() - i - 1) * 30);
				if (child.getId() == R.id.txt_icon_store001) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					}, 500);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// The six store ids map to platform indices 0 to 5, and taps on other children do
			// nothing.
			switch (v.getId()) {
			case R.id.txt_icon_store001:
				myIntent(0);
				break;
			case R.id.txt_icon_store002:
				myIntent(1);
				break;
			case R.id.txt_icon_store003:
				myIntent(2);
				break;
			case R.id.txt_icon_store004:
				myIntent(3);
				break;
			case R.id.txt_icon_store005:
				myIntent(4);
				break;
			case R.id.txt_icon_store006:
				myIntent(5);
				break;
			default:
				break;
			}
		}

		/**
		 * The extras use the keys initData reads. The link is decoded with the one-argument
		 * URLDecoder, which uses the platform default charset. This activity then finishes, so the
		 * new screen replaces it, and the popup is dismissed.
		 */
		private void myIntent(int i) {
			Intent intent = new Intent(mContext, LinkActivity.class);
			intent.putExtra("shortName", platforms.get(i).getShortName());
			intent.putExtra("storeImg", platforms.get(i).getpLogo());
			intent.putExtra("storeNmae", platforms.get(i).getpName());
			intent.putExtra("link", URLDecoder.decode(platforms.get(i).getUrl()));
			mContext.startActivity(intent);
			LinkActivity.this.finish();
			dismiss();
		}

		/**
		 * Recycles both bitmaps and clears them, so a later blur takes a new snapshot. Each
		 * recycle is followed by a System.gc() request.
		 */
		public void destroy() {
			if (overlay != null) {
				overlay.recycle();
				overlay = null;
				System.gc();
			}
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
				System.gc();
			}
		}

	}
}
