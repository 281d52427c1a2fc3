package com.tibco.security;

import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.OoOO.CryptoVendor;

import java.util.Base64;

/**
 * Static helpers over the crypto vendor.
 */
public class Crypto {

	private Crypto() {
	}

	public static byte[] base64decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	/**
	 * A new secret key for an algorithm of the crypto vendor (0 AES, 1 DES, 3 DESede).
	 */
	public static byte[] generateKey(int algorithm) throws AXSecurityException {
		return CryptoVendor.getInstance().generateKey(algorithm, SecurityVendor.getInstance().getSecureRandom());
	}
}
