package com.umeng.socialize.exception;

/**
 * Stand-in for the share/sign-in SDK's SocializeException.
 */
public class SocializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
