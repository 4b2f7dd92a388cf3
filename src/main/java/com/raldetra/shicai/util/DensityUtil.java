/*
 * Converts dp to px with the screen density; adding 0.5 rounds the result, so 75 dp at density 1.5
 * gives 113 px.
 */
package com.raldetra.shicai.util;

import android.content.Context;

public final class DensityUtil {
	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
