package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the share/sign-in SDK's UMServiceFactory (sign-in services can't be had here).
 * doOauthVerify signs in through the SSO handler the app set in the config for the platform; see
 * UMSsoHandler for what it answers. postShare stands for handing the content to the platform's
 * app, which can't be had here: the share never happens and the answer is cancelled (40000).
 */
public final class UMServiceFactory {

	private UMServiceFactory() {
	}

	public static UMSocialService getUMSocialService(String descriptor) {
		return new StandInService();
	}

	private static final int SHARE_CANCELLED = 40000;

	private static final class StandInService implements UMSocialService {

		private final SocializeConfig config = new SocializeConfig();

		@Override
		public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
			config.getSsoHandler(UMSsoHandler.requestCodeOf(platform)).authorize((Activity) context, listener);
		}

		@Override
		public SocializeConfig getConfig() {
			return config;
		}

		/**
		 * Drops the text; the real service keeps it for the share.
		 */
		@Override
		public void setShareContent(String content) {
		}

		/**
		 * Drops the image; the real service shares it.
		 */
		@Override
		public void setShareMedia(UMImage image) {
		}

		@Override
		public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
			listener.onComplete(platform, SHARE_CANCELLED);
		}
	}
}
