package com.tibco.security.impl.OoOO;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text and byte forms used by the dyn package.
 */
public final class Encodings {

	/** The bytes of PEM text, as a certificate factory reads them. */
	public static byte[] pemBytes(String pem) {
		return pem.getBytes(StandardCharsets.US_ASCII);
	}

	/** Base64 text of the bytes. */
	public static String toBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
