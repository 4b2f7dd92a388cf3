package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (Alipay is a billing service that can't be had here).
 * It answers unpaid: pay returns a result in Alipay's format
 * {@code resultStatus={6001};memo={...};result={}} (6001 = cancelled). Only a test's own call to
 * {@link #setNextResultStatus(String)} changes the next answer ("9000" = paid, "8000" = pending).
 */
public class PayTask {

	/** Status of an answer nobody paid for: cancelled. */
	private static final String UNPAID = "6001";

	private static String nextResultStatus = UNPAID;

	public PayTask(Activity activity) {
	}

	/** Test hook: status of the next pay answer only; later answers are unpaid again. */
	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeNextResultStatus() {
		String status = nextResultStatus;
		nextResultStatus = UNPAID;
		return status;
	}

	/**
	 * Returns at once, while the real pay blocks until payment ends and must run off the main
	 * thread.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + takeNextResultStatus() + "};memo={};result={}";
	}

	/** No Alipay account is signed in on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
