package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (WeChat pay is a billing service that can't be had
 * here). It answers unpaid: a request sent with sendReq comes back, the way WeChat returns it, by
 * starting {@code <package>.wxapi.WXPayEntryActivity}, whose handleIntent then calls onResp with
 * the request's type and errCode -2 (cancelled). Only a test's own call to
 * {@link #setNextPayResult(int)} changes the next answer (0 = paid).
 */
public final class WXAPIFactory {

	/** errCode of an answer nobody paid for: cancelled. */
	private static final int UNPAID = -2;

	private static final String EXTRA_TYPE = "wxapi_stand_in_type";
	private static final String EXTRA_ERR_CODE = "wxapi_stand_in_errCode";

	private static int nextPayResult = UNPAID;

	private WXAPIFactory() {
	}

	/** The context is kept, not used, until a request is sent: callers make this before onCreate. */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	/** Test hook: errCode of the next answer only (0 = paid); later answers are unpaid again. */
	public static synchronized void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	private static synchronized int takeNextPayResult() {
		int errCode = nextPayResult;
		nextPayResult = UNPAID;
		return errCode;
	}

	private static final class StandInApi implements IWXAPI {

		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true; the real registerApp fails when WeChat is missing.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, takeNextPayResult());
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (!intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, UNPAID);
			handler.onResp(resp);
			return true;
		}
	}
}
