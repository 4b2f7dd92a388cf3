/*
 * Decodes, shrinks, saves and rounds bitmaps, all through static methods. getimage chains the two
 * size steps. convertToBitmap first decodes with a power-of-two sample size to save memory, then
 * comp scales the result so the longer side is exactly at most MAX_SIZE. comp and
 * getRoundedCornerBitmap return null for a null bitmap.
 */
package com.raldetra.shicai.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/** 上传和显示用的图片处理 */
public final class BitmapUtil {
	/** 上传图片的最大边长 (px) */
	private static final int MAX_SIZE = 800;

	/** 按 width x height 采样解码图片文件, 解码失败返回 null */
	public static Bitmap convertToBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// Doubles scale while the size at the next scale would still reach the target on either
		// side. For example, 3264x2448 with 800 stops at 4 and decodes about 816x612. width and
		// height must be positive.
		while (opts.outWidth / (scale * 2) >= width || opts.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 解码拍照/相册图片并缩到上传大小 */
	public static Bitmap getimage(String path) {
		return comp(convertToBitmap(path, MAX_SIZE, MAX_SIZE));
	}

	/** 把图片等比缩到最大边长 MAX_SIZE 以内 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		// An image already within MAX_SIZE is returned as the same object, not a copy.
		if (w <= MAX_SIZE && h <= MAX_SIZE) {
			return image;
		}
		// The ratio comes from the longer side, which keeps the aspect: 816x612 becomes 800x600.
		// Math.max(1, …) keeps a very thin side, as in 8000x4, from rounding to 0.
		float ratio = (float) MAX_SIZE / Math.max(w, h);
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * ratio)),
				Math.max(1, Math.round(h * ratio)), true);
	}

	/** 把图片以 PNG 保存到 path, 返回 path */
	public static String saveBitmap(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return path;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns path whether or not the write succeeded; an IOException is only printed.
		return path;
	}

	/** 圆角图片, roundPx 不小于边长一半时为圆形; bitmap 为 null 时返回 null */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The radius is capped at half the shorter side, so 100x60 with roundPx 50 uses 30 and
		// gives fully round short ends.
		float r = Math.min(roundPx, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		// SRC_IN keeps the source only where the rounded rectangle was drawn, so the corners
		// outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
