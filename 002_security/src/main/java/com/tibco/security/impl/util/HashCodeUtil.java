package com.tibco.security.impl.util;

/**
 * Byte array helpers.
 */
public class HashCodeUtil {

	private HashCodeUtil() {
	}

	/** The bytes of a followed by those of b. */
	public static byte[] append(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
