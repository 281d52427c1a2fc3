package com.tibco.security;

import com.tibco.security.impl.OoOO.CryptoVendor;

import java.util.Base64;

/**
 * Reversible obfuscation of stored passwords: AES/CBC through the crypto vendor
 * (algorithm 0) under one fixed key. The output is PREFIX followed by the Base64 of the IV and
 * the cipher text.
 */
public final class ObfuscationEngine {

	private static final String PREFIX = "#!";
	private static final int BLOCK = 16;

	/**
	 * The one obfuscation key, written here plainly and nowhere else. It is fixed so that stored
	 * values can be read back by a later run; it obfuscates, it does not protect.
	 */
	private static final byte[] KEY = { 0x5a, 0x13, (byte) 0xc7, 0x2e, (byte) 0x91, 0x44, 0x08, (byte) 0xbd,
			0x6f, (byte) 0xe2, 0x37, (byte) 0xa0, 0x1c, 0x79, (byte) 0xd5, 0x62 };

	private ObfuscationEngine() {
	}

	/** Encrypts the characters, which are left as they are. */
	public static String encrypt(char[] clear) throws AXSecurityException {
		return PREFIX + Base64.getEncoder().encodeToString(CryptoVendor.getInstance().encrypt(clear, 0, KEY.clone()));
	}

	/**
	 * @throws AXSecurityException if the string is not the output of encrypt under this key
	 */
	public static char[] decrypt(String s) throws AXSecurityException {
		if (!hasEncryptionPrefix(s))
			throw new AXSecurityException("not an obfuscated value");
		return CryptoVendor.getInstance().decrypt(Base64.getDecoder().decode(s.substring(PREFIX.length())), 0, KEY.clone());
	}

	/**
	 * True if the string is PREFIX followed by Base64 of an IV and at least one whole cipher block,
	 * so a password that merely starts with PREFIX is not taken for an obfuscated one.
	 */
	public static boolean hasEncryptionPrefix(String s) throws AXSecurityException {
		if (s == null || !s.startsWith(PREFIX))
			return false;
		try {
			int n = Base64.getDecoder().decode(s.substring(PREFIX.length())).length;
			return n >= 2 * BLOCK && n % BLOCK == 0;
		}
		catch (IllegalArgumentException e) {
			return false;
		}
	}
}
