package com.umeng.socialize.sso;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

/**
 * Stand-in for the share/sign-in SDK's SSO handler (the platforms' sign-in apps can't be had here).
 * authorize stands for opening the platform's sign-in app: its answer comes back, as from another
 * app, through the calling activity's onActivityResult (posted to the main looper) with this
 * handler's request code. The app then hands it to getSsoHandler(requestCode).authorizeCallBack,
 * which calls the listener. No account is signed in: the answer is RESULT_CANCELED (onCancel).
 * Only a test's own call to {@link #setAccount(SHARE_MEDIA, String)} gives an account: the answer
 * is then RESULT_OK and onComplete gets a Bundle with "uid".
 */
public class UMSsoHandler {

	private static final int REQUEST_CODE_BASE = 0x5A00;

	private static final Map<SHARE_MEDIA, String> accounts = new HashMap<SHARE_MEDIA, String>();

	private final SHARE_MEDIA platform;
	private UMAuthListener listener;

	public UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	/** Test hook: the account id signed in on this platform; null signs it out. */
	public static synchronized void setAccount(SHARE_MEDIA platform, String uid) {
		accounts.put(platform, uid);
	}

	private static synchronized String accountOf(SHARE_MEDIA platform) {
		return accounts.get(platform);
	}

	public static int requestCodeOf(SHARE_MEDIA platform) {
		return REQUEST_CODE_BASE + platform.ordinal();
	}

	public int getRequestCode() {
		return requestCodeOf(platform);
	}

	public void authorize(final Activity activity, UMAuthListener listener) {
		// The listener's onStart is never called; the real SDK calls it as sign-in begins.
		this.listener = listener;
		String uid = accountOf(platform);
		final int resultCode = uid != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		final Intent data = new Intent().putExtra("uid", uid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					returnResult(activity, getRequestCode(), resultCode, data);
				}
			}
		});
	}

	/** Hands the answer to the activity's onActivityResult, as the system does for another app's. */
	private static void returnResult(Activity activity, int requestCode, int resultCode, Intent data) {
		try {
			Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
					int.class, Intent.class);
			onActivityResult.setAccessible(true);
			onActivityResult.invoke(activity, requestCode, resultCode, data);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (RuntimeException) e.getCause();// onActivityResult declares no checked exception
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only uid goes in; the real answer also carries the access token and its expiry.
			Bundle value = new Bundle();
			value.putString("uid", data.getStringExtra("uid"));
			listener.onComplete(value, platform);
		} else {
			listener.onCancel(platform);
		}
	}
}
