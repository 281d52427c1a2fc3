package com.tibco.security.dyn.impl;

import com.tibco.security.EncryptedByteArray;
import com.tibco.security.impl.OoOO.SecurityVendor;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

/**
 * JVM-wide state of {@link com.tibco.security.dyn.LegacySupport}: the current application-context
 * key and the current symmetric key (null = none), and the master key derivation.
 */
public final class LegacyKeys {

	private static volatile SecretKey appContextKey;
	private static volatile SecretKey symmetricKey;

	/** The current application-context key, or null. */
	public static SecretKey getAppContextKey() {
		return appContextKey;
	}

	public static void setAppContextKey(SecretKey key) {
		appContextKey = key;
	}

	/** The current symmetric key, or null. */
	public static SecretKey getSymmetricKey() {
		return symmetricKey;
	}

	public static void setSymmetricKey(SecretKey key) {
		symmetricKey = key;
	}

	/**
	 * Derives the master key and seals it. The secret is the password the handler gives for a
	 * PasswordCallback, else the first non-null argument (char[], String, byte[], or any other
	 * object's toString()).
	 * <p>
	 * The derivation is written here, plainly and once: the master key is the SHA-256 digest of
	 * the secret (characters as UTF-8), a 32-byte AES key.
	 *
	 * @param encrypt true seals the key encrypted (sensitivity 2), false masked (sensitivity 1)
	 */
	public static EncryptedByteArray deriveMasterKey(CallbackHandler callbackHandler, Object[] args, boolean encrypt) {
		Object secret = null;
		Exception cause = null;
		if (callbackHandler != null) {
			PasswordCallback pc = new PasswordCallback("password: ", false);
			try {
				callbackHandler.handle(new Callback[]{pc});
				secret = pc.getPassword();
			}
			catch (Exception e) {
				cause = e;
			}
			finally {
				pc.clearPassword();
			}
		}
		for (int i = 0; secret == null && args != null && i < args.length; i++) {
			secret = args[i];
		}
		if (secret == null) {
			throw new IllegalStateException("no master password", cause);
		}
		byte[] bytes;
		if (secret instanceof byte[]) {
			bytes = ((byte[]) secret).clone();
		}
		else if (secret instanceof char[]) {
			ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap((char[]) secret));
			bytes = new byte[bb.remaining()];
			bb.get(bytes);
		}
		else {
			bytes = secret.toString().getBytes(StandardCharsets.UTF_8);
		}
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(bytes);
			EncryptedByteArray sealed = SecurityVendor.getInstance().allocateEncryptedByteArray();
			sealed.init(key, encrypt ? 2 : 1);
			Arrays.fill(key, (byte) 0);
			return sealed;
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	/** The byte form of a key that goes into the config string: the bytes themselves. */
	public static byte[] keyBytes(byte[] key) {
		return key;
	}
}
