/*
 * Reports whether a network is active and connected; a missing ConnectivityManager and no active
 * network both give false.
 */
package com.raldetra.shicai.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Utils {
	/** 当前有已连接的网络时返回 true */
	public static boolean is_Network_Available(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
