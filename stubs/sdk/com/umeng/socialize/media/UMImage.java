package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the share SDK's UMImage: an image to share (UMSocialService.setShareMedia); the
 * stand-in's share never reaches a platform, so the image goes nowhere.
 */
public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}
}
