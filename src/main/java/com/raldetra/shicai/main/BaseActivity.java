/*
 * Shared base for the screens above: it records the screen size in pixels when created and offers
 * title, full-screen, navigation and toast helpers. The window-feature helpers must run before the
 * subclass calls setContentView.
 */
package com.raldetra.shicai.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;

public class BaseActivity extends FragmentActivity {
	/**
	 * Both fields hold raw pixel sizes of the default display, filled once in onCreate.
	 */
	protected int screenHight, screenWight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initScreen();
	}


	/**
	 * Empties both the memory and disk caches of the shared ImageLoader instance.
	 */
	protected void clearPic() {
		ImageLoader.getInstance().clearMemoryCache();

		ImageLoader.getInstance().clearDiskCache();
	}

	private void initScreen() {
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenHight = dm.heightPixels;
		screenWight = dm.widthPixels;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void hideTitle() {
		// Must be called before setContentView. Subclasses call it at the start of onCreate for
		// this reason.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected void initFullScreen() {
		// Sets the full-screen flag on the window and also removes the title, so the same ordering
		// rule as hideTitle applies.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Starts the given activity with the app's zoom animations. The caller passes the context for
	 * the Intent.
	 */
	public void myIntent(Context context, Class<?> myclass) {
		Intent intent = new Intent(context, myclass);
		startActivity(intent);
		// 添加activity即将进入画面，即将退出画面的动画
		overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
	}

	protected void showShortToast(int msgId) {
		Toast.makeText(this, getString(msgId), Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(int msgId) {
		Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG).show();
	}

	protected void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

}
