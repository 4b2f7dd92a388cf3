/*
 * Blurs a bitmap on the CPU by reading its pixels into an int array, running a horizontal then a
 * vertical box blur twice over, and writing the result back. doBlur owns the two buffers. boxBlur
 * reads one buffer and writes the other, so each pass goes pix to tmp and back, and the final
 * result always ends up in pix.
 */
package com.raldetra.shicai.view.popupwindows;

import android.graphics.Bitmap;

/**
 * CPU 模糊: 横向、纵向各做两遍盒式模糊(近似高斯模糊)。
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// When reuse is allowed and the bitmap is mutable, the caller's bitmap is blurred in
		// place. Otherwise a mutable ARGB_8888 copy is blurred and returned, and the input is left
		// untouched.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the possibly copied bitmap without blurring it.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 一行(或一列)一行地求滑动窗口平均值, 窗口在边缘处截断 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		for (int line = 0; line < lines; line++) {
			int base = horizontal ? line * w : line;
			// Channel sums are longs. count tracks how many pixels sit in the clipped window, so
			// edge pixels average fewer samples. For example, with r=2 the first output averages
			// indices 0..2, so count is 3.
			long a = 0, red = 0, g = 0, b = 0;
			int count = 0;
			// 先放入窗口 [0, r]
			for (int i = 0; i <= r && i < len; i++) {
				int c = in[base + i * step];
				a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				count++;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16
						| (int) (g / count) << 8 | (int) (b / count);
				// After pixel i is written, the window slides to [i-r+1, i+r+1]. The entering
				// pixel is added only if it lies inside the line, and the leaving pixel is dropped
				// only once i >= r.
				int add = i + r + 1;
				if (add < len) {
					int c = in[base + add * step];
					a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
					count++;
				}
				int remove = i - r;
				if (remove >= 0) {
					int c = in[base + remove * step];
					a -= c >>> 24; red -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
					count--;
				}
			}
		}
	}
}
