package com.tibco.security.impl.OoOO;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text and byte forms used by the dyn package.
 */
public final class return_ {

	/** The bytes of PEM text, as a certificate factory reads them. */
	public static byte[] Ò00000(String pem) {
		return pem.getBytes(StandardCharsets.US_ASCII);
	}

	/** Base64 text of the bytes. */
	public static String super__2(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
