package com.umeng.socialize.exception;

/**
 * Stand-in for the share/sign-in SDK's SocializeException (the type of UMAuthListener.onError;
 * the stand-in's sign-in never fails).
 */
public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
