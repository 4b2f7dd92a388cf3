/*
 * init must run before showMoreWindow so that the status bar height and window size are known.
 * showMoreWindow fills six store buttons from the shared list and drops them in one after another
 * over a blurred capture of the screen, then shows the window at the bottom. The finish icon plays
 * the reverse animation and dismisses the window after 500 ms. Tapping a store saves a flag and
 * starts LinkActivity.
 */
package com.raldetra.shicai.view.popupwindows;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.raldetra.shicai.R;
import com.raldetra.shicai.main.LinkActivity;
import com.raldetra.shicai.mode.Platform;
import com.raldetra.shicai.util.DensityUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 发起活动的商城选择弹窗（与 LinkActivity.LinkNewWindow 相同）：模糊的屏幕截图上弹出前六个商城，
 * 点一个商城打开它的 LinkActivity。商城列表由 initData 存为全进程共用。
 */
public class CreateNewWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Static, so every window shares the last list passed to initData.
	 */
	private static ArrayList<Platform> platforms = new ArrayList<Platform>();
	private static final int[] STORE_IDS = { R.id.txt_icon_store001, R.id.txt_icon_store002,
			R.id.txt_icon_store003, R.id.txt_icon_store004, R.id.txt_icon_store005, R.id.txt_icon_store006 };
	private Activity mContext;
	private int statusBarHeight;
	private Bitmap overlay = null;
	/**
	 * Bound to the looper of the thread that builds the window, so the window must be created on
	 * the UI thread for its delayed animations to run there.
	 */
	private Handler mHandler = new Handler();

	public CreateNewWindow(Activity context) {
		this.mContext = context;
	}

	// 保存服务器返回的商城列表
	public static void initData(ArrayList<Platform> list) {
		platforms = list == null ? new ArrayList<Platform>() : list;
	}

	// 从未获取时为空列表
	public static ArrayList<Platform> getPlatforms() {
		return platforms;
	}

	public void init() {
		Rect frame = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height, which is later taken off the
		// window height.
		statusBarHeight = frame.top;
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.setWidth(metric.widthPixels);
		this.setHeight(metric.heightPixels);
	}

	// 截屏缩小八倍后模糊，作为弹窗背景
	private Bitmap blur() {
		// The blurred capture is made once per window and reused on later shows.
		if (overlay != null) {
			return overlay;
		}
		View view = mContext.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		Bitmap mBitmap = view.getDrawingCache();
		float scaleFactor = 8;
		// Shrinking by 8 leaves 1/64 of the pixels for the blur; a 1080x1920 capture becomes
		// 135x240.
		overlay = Bitmap.createBitmap((int) (mBitmap.getWidth() / scaleFactor),
				(int) (mBitmap.getHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		overlay = FastBlur.doBlur(overlay, 25, true);
		return overlay;
	}

	public void showMoreWindow(View parent, int xOffset) {
		View mView = LayoutInflater.from(mContext).inflate(R.layout.create_new_popupwindows, null);
		this.setContentView(mView);
		// platforms needs at least six entries; the first six fill the buttons in STORE_IDS order.
		for (int i = 0; i < STORE_IDS.length; i++) {
			TextView textView = (TextView) mView.findViewById(STORE_IDS[i]);
			textView.setText(platforms.get(i).getpName());
			setStoreIcon(textView, platforms.get(i).getpLogo());
		}
		final RelativeLayout layout_icon_store = (RelativeLayout) mView.findViewById(R.id.layout_icon_store);
		ImageView img_createNew_finish = (ImageView) mView.findViewById(R.id.img_createNew_finish);
		img_createNew_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					closeAnimation(layout_icon_store);
				}
			}
		});
		showAnimation(layout_icon_store);

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height is the screen minus the status bar, so the bottom-aligned window starts just
		// below the status bar.
		this.setHeight(metrics.heightPixels - statusBarHeight);
		this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	// 商城图标 75dp，在后台加载，到了再设上；加载失败用 loading_s
	private void setStoreIcon(final TextView textView, String logo) {
		// 75 dp is 150 px at density 2. The bounds must be set because setCompoundDrawables uses
		// each drawable's own bounds.
		final int size = DensityUtil.dip2px(mContext, 75);
		ImageLoader.getInstance().loadImage(logo, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed load takes the same path with a null bitmap.
				onLoadingComplete(imageUri, view, null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				Drawable icon = bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap)
						: mContext.getResources().getDrawable(R.drawable.loading_s);
				icon.setBounds(0, 0, size, size);
				textView.setCompoundDrawables(null, icon, null, null);
			}
		});
	}

	private void showAnimation(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			// Every child gets this window as its click listener; onClick acts only on ids listed
			// in STORE_IDS.
			child.setOnClickListener(this);
			child.setVisibility(View.INVISIBLE);
			// Child i starts i*50 ms later and rises from 600 px below, so the sixth child starts
			// 250 ms after the first.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					child.setVisibility(View.VISIBLE);
					kickBack(ObjectAnimator.ofFloat(child, "translationY", 600, 0)).start();
				}
			}, i * 50);
		}
	}

	private void closeAnimation(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ValueAnimator anim = kickBack(ObjectAnimator.ofFloat(child, "translationY", 0, 1000));
					anim.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							child.setVisibility(View.INVISIBLE);
						}
					});
					anim.start();
				}
			}, (layout.getChildCount() - i - 1) * 30);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 500);
	}

	private ValueAnimator kickBack(ValueAnimator anim) {
		// The value animator runs for 500 ms; the KickBackAnimator evaluator gets its own duration
		// of 300 and computes the values along the way.
		anim.setDuration(500);
		KickBackAnimator kickAnimator = new KickBackAnimator();
		kickAnimator.setDuration(300);
		anim.setEvaluator(kickAnimator);
		return anim;
	}

	@Override
	public void onClick(View v) {
		// Finds the tapped store by id; ids that are not stores do nothing.
		for (int i = 0; i < STORE_IDS.length; i++) {
			if (v.getId() == STORE_IDS[i]) {
				myIntent(i);
			}
		}
	}

	// 打开所选商城；isBlueStore 让 LinkActivity 选好商品后进入 NewActivity
	private void myIntent(int i) {
		SharedPreferencesUtil.getInstance(mContext).setBoolean("isBlueStore", true);
		Intent intent = new Intent(mContext, LinkActivity.class);
		intent.putExtra("shortName", platforms.get(i).getShortName());
		intent.putExtra("storeImg", platforms.get(i).getpLogo());
		intent.putExtra("storeNmae", platforms.get(i).getpName());
		// The stored url is URL-encoded, so it is decoded before LinkActivity receives it as the
		// link.
		intent.putExtra("link", URLDecoder.decode(platforms.get(i).getUrl()));
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
		// The popup closes right after LinkActivity starts, without the drop animation.
		dismiss();
	}
}
