package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager (the push service cannot be had here).
 * It hands out a client id once initialised and stops on request; it receives no pushes.
 */
public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			// Set at once; the real SDK's id comes later, from its server.
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized String getClientid(Context context) {
		return clientId;
	}

	public synchronized void stopService(Context context) {
		clientId = null;
	}
}
