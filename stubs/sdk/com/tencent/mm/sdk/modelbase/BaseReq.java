package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request handed to IWXAPI.sendReq.
 */
public abstract class BaseReq {

	/** The command type; the answer to this request carries the same type. */
	public abstract int getType();
}
