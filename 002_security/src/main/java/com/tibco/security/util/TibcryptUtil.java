package com.tibco.security.util;

import java.util.Arrays;

/**
 * Helpers for sensitive arrays.
 */
public class TibcryptUtil {

	private TibcryptUtil() {
	}

	/** Overwrites the array with zeros; null is ignored. */
	public static void wipe(byte[] data) {
		if (data != null)
			Arrays.fill(data, (byte) 0);
	}

	/** Overwrites the array with zeros; null is ignored. */
	public static void wipe(char[] data) {
		if (data != null)
			Arrays.fill(data, '\0');
	}

	/** out[i] = in[i] ^ mask[i] for every byte of in. */
	public static void xorBlock(byte[] in, byte[] mask, byte[] out) {
		for (int i = 0; i < in.length; i++)
			out[i] = (byte) (in[i] ^ mask[i]);
	}
}
