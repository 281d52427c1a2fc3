package com.tibco.security;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 password hashes. A hash string made by getHashDigest describes itself:
 * "$pbkdf2$" algorithm "$" iterations "$" Base64 salt "$" Base64 hash.
 */
public final class Hasher {

	private static final String MARKER = "$pbkdf2$";
	private static final String DIGEST_ALGORITHM = "PBKDF2WithHmacSHA256";
	private static final int DIGEST_ITERATIONS = 10000;
	private static final int DIGEST_SALT_LENGTH = 32;

	private Hasher() {
	}

	/**
	 * Derives the hash of the password with a PBKDF2 algorithm such as PBKDF2WithHmacSHA256;
	 * the hash is as long as the HMAC output. A count below 1 counts as 1. The password is left as
	 * it is.
	 */
	public static byte[] generateHash(int iterationCount, byte[] salt, String algorithm, char[] password)
			throws AXSecurityException {
		PBEKeySpec spec = null;
		try {
			spec = new PBEKeySpec(password, salt, Math.max(iterationCount, 1), hashBits(algorithm));
			return SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
		}
		catch (Exception e) {
			throw new AXSecurityException("cannot hash with " + algorithm, e);
		}
		finally {
			if (spec != null)
				spec.clearPassword();
		}
	}

	private static int hashBits(String algorithm) {
		String a = algorithm == null ? "" : algorithm.toUpperCase();
		if (a.endsWith("SHA512"))
			return 512;
		if (a.endsWith("SHA384"))
			return 384;
		if (a.endsWith("SHA224"))
			return 224;
		if (a.endsWith("SHA1"))
			return 160;
		return 256;
	}

	/**
	 * A hash string of the password under a new random salt.
	 */
	public static String getHashDigest(char[] password) throws AXSecurityException {
		byte[] salt = new byte[DIGEST_SALT_LENGTH];
		TIBCOSecurity.getSecureRandom().nextBytes(salt);
		byte[] hash = generateHash(DIGEST_ITERATIONS, salt, DIGEST_ALGORITHM, password);
		Base64.Encoder b64 = Base64.getEncoder();
		return MARKER + DIGEST_ALGORITHM + "$" + DIGEST_ITERATIONS + "$" + b64.encodeToString(salt) + "$"
				+ b64.encodeToString(hash);
	}

	/** The fields of a hash string, or null if it is not one. */
	private static String[] parse(String s) {
		if (s == null || !s.startsWith(MARKER))
			return null;
		String[] f = s.substring(MARKER.length()).split("\\$", -1);
		if (f.length != 4 || f[0].isEmpty())
			return null;
		try {
			if (Integer.parseInt(f[1]) < 1)
				return null;
			Base64.Decoder d = Base64.getDecoder();
			if (d.decode(f[2]).length == 0 || d.decode(f[3]).length == 0)
				return null;
		}
		catch (IllegalArgumentException e) {
			return null;
		}
		return f;
	}

	/** True if the string is a hash string as getHashDigest makes. */
	public static boolean isValidHashString(String s) {
		return parse(s) != null;
	}

	/**
	 * True if the password hashes, with the hash string's algorithm, count and salt, to its hash;
	 * false for anything that is not a hash string.
	 */
	public static boolean compareHash(String clearPassword, String hashString) throws AXSecurityException {
		String[] f = parse(hashString);
		if (f == null || clearPassword == null)
			return false;
		Base64.Decoder d = Base64.getDecoder();
		char[] pw = clearPassword.toCharArray();
		try {
			byte[] hash = generateHash(Integer.parseInt(f[1]), d.decode(f[2]), f[0], pw);
			return MessageDigest.isEqual(hash, d.decode(f[3]));
		}
		finally {
			java.util.Arrays.fill(pw, '\0');
		}
	}
}
