package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

/**
 * Stand-in for the share/sign-in SDK's SocializeListeners: the sign-in and share callbacks.
 */
public class SocializeListeners {

	public interface UMAuthListener {

		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		/** value holds the account id under "uid". */
		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface SnsPostListener {

		void onStart();

		/** eCode 200: shared. */
		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
