/*
 * Sets up process-wide services once, when the app process starts and before any activity is
 * created. It lifts the main-thread strict-mode checks, gives the shared image loader an unbounded
 * disk cache in the app's cache directory, and starts the push client.
 */
package com.raldetra.shicai;

import android.app.Application;
import android.os.StrictMode;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 应用入口: 在任何界面之前初始化图片加载(含磁盘缓存)和推送
 */
public class ShicaiApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 部分界面在主线程同步加载网络图片(loadImageSync)
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		// The image loader is a singleton that takes its configuration once, so an existing
		// configuration is left untouched rather than replaced.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
					.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
					.build());
		}
		PushManager.getInstance().initialize(this);
	}
}
