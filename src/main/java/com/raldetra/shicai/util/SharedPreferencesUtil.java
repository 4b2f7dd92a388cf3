/*
 * Same wrapper pattern over the "shicai" file, with string, boolean and float accessors. Every
 * setter uses apply, so a read right after a write sees the new value even before the disk write
 * finishes. clear empties only this file and leaves the OneSharedPreferencesUtil flags in place.
 */
package com.raldetra.shicai.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 用户数据 (登录信息, 余额, 流程标记) 存在一个偏好文件里; 退出登录时 clear() 清空 */
public class SharedPreferencesUtil {
	private static final String NAME = "shicai";
	private final SharedPreferences sp;

	private SharedPreferencesUtil(SharedPreferences sp) {
		this.sp = sp;
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context.getSharedPreferences(NAME, Context.MODE_PRIVATE));
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}
	/** value 为 null 时删除该键, 读取时回到默认值 */
	public void setString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
	public float getFloat(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}
	public void setFloat(String key, float value) {
		sp.edit().putFloat(key, value).apply();
	}
	/**
	 * Removes every key, so all later reads return their defaults.
	 */
	public void clear() {
		sp.edit().clear().apply();
	}
}
