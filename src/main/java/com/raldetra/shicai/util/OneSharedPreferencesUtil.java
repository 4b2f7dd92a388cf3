/*
 * Wraps the "shicai_one" preference file. getInstance builds a new wrapper on each call, but the
 * platform returns the same SharedPreferences for a given name, so all wrappers see the same
 * values. setBoolean uses apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.raldetra.shicai.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 只显示一次的标记 (引导页, 新手指引); 单独的偏好文件, 退出登录的 clear() 不会清掉 */
public class OneSharedPreferencesUtil {
	private static final String NAME = "shicai_one";
	private final SharedPreferences sp;

	private OneSharedPreferencesUtil(SharedPreferences sp) {
		this.sp = sp;
	}

	public static OneSharedPreferencesUtil getInstance(Context context) {
		return new OneSharedPreferencesUtil(context.getSharedPreferences(NAME, Context.MODE_PRIVATE));
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
