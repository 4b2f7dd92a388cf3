/*
 * Hex MD5 of a byte array. b & 0xff turns each signed byte into 0–255, so %02x always prints two
 * digits and the result is 32 characters.
 */
package com.raldetra.shicai.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
	/** 32 位小写十六进制 MD5 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder(md.length * 2);
			for (byte b : md) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
