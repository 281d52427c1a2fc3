package com.tibco.security.impl.OoOO;

import com.tibco.security.AXSecurityException;
import com.tibco.security.TIBCOSecurity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

import javax.crypto.Cipher;

/**
 * The crypto vendor: encrypts and decrypts character data
 * under a raw key with one of the algorithms 0 AES/CBC, 1 DES/ECB,
 * 2 PBE with SHA1 and DESede, 3 DESede/ECB, 4 DESede/CBC. The output of encrypt
 * is the IV, if any, followed by the cipher text of the characters as
 * little-endian byte pairs. The last vendor built is the one in use.
 */
public abstract class CryptoVendor {

	private static CryptoVendor instance;

	protected CryptoVendor() {
		instance = this;
	}

	/**
	 * The crypto vendor in use; the one of the security vendor is built on first use. The ibm
	 * vendor's identities are the j2se ones, and so is its crypto vendor.
	 */
	public static synchronized CryptoVendor getInstance() throws AXSecurityException {
		if (instance == null) {
			try {
				String vendor = TIBCOSecurity.getVendor();
				Class.forName("com.tibco.security.providers.CryptoVendorImpl_" + ("ibm".equals(vendor) ? "j2se" : vendor))
						.getConstructor().newInstance();
			}
			catch (Throwable e) {
				throw new AXSecurityException("cannot initialize the crypto vendor: " + e, e);
			}
		}
		return instance;
	}

	public abstract byte[] encrypt(char[] data, int algorithm, byte[] key) throws AXSecurityException;

	public abstract char[] decrypt(byte[] data, int algorithm, byte[] key) throws AXSecurityException;

	public abstract byte[] generateKey(int algorithm, java.security.SecureRandom random) throws AXSecurityException;

	/**
	 * The characters of a password made from key bytes: two lower-case hex digits per byte, so
	 * that the password is printable ASCII, as the JCE password-based keys require.
	 */
	public static char[] b2c(byte[] bytes) {
		final char[] digits = "0123456789abcdef".toCharArray();
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = digits[(bytes[i] >> 4) & 0xf];
			chars[2 * i + 1] = digits[bytes[i] & 0xf];
		}
		return chars;
	}

	/** Copies the IV from the front of the data. */
	protected void readIV(byte[] data, byte[] iv) {
		System.arraycopy(data, 0, iv, 0, iv.length);
	}

	/**
	 * Decrypts the data after the offset and reads the clear text as little-endian
	 * character pairs; an odd length gives BufferUnderflowException.
	 */
	protected char[] decrypt(byte[] data, int offset, Cipher cipher) throws Exception {
		byte[] clear = cipher.doFinal(data, offset, data.length - offset);
		CharBuffer chars = ByteBuffer.wrap(clear).order(ByteOrder.LITTLE_ENDIAN).asCharBuffer();
		char[] result = new char[(clear.length + 1) / 2];
		chars.get(result);
		java.util.Arrays.fill(clear, (byte) 0);
		return result;
	}
}
