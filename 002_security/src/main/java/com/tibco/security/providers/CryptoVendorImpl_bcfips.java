package com.tibco.security.providers;

import com.tibco.security.AXSecurityException;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.OoOO.CryptoVendor;

import java.nio.BufferUnderflowException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The crypto vendor of the bcfips security vendor: the algorithms of CryptoVendor on
 * the registered BCFIPS provider, with the same output as CryptoVendorImpl_j2se
 * (the IV, if any, then the cipher text of the characters as little-endian
 * byte pairs), so either vendor reads what the other wrote.
 */
public class CryptoVendorImpl_bcfips extends CryptoVendor {

	static final Provider provider;
	static {
		SecurityVendor.getInstance();
		provider = Security.getProvider("BCFIPS");
		if (provider == null)
			throw new RuntimeException("cannot initialize security provider: BCFIPS is not registered");
	}

	/**
	 * A cipher for the algorithm, initialized with the key and, for the
	 * algorithms that have one, the IV (PBE: the salt).
	 */
	private Cipher getCipher(int algorithm, int mode, byte[] key, byte[] iv) throws Exception {
		Cipher cipher;
		switch (algorithm) {
		case 0:
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			break;
		case 1:
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding", provider);
			cipher.init(mode, new SecretKeySpec(key, "DES"));
			break;
		case 2:
			cipher = Cipher.getInstance("PBEWithSHA1AndDESede", provider);
			PBEKeySpec spec = new PBEKeySpec(new String(stripEvenBytes(key), "UTF-16").toCharArray());
			cipher.init(mode, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede", provider).generateSecret(spec),
					new PBEParameterSpec(iv, 1));
			break;
		case 3:
			cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding", provider);
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			break;
		case 4:
			cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", provider);
			cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
			break;
		default:
			throw new AXSecurityException("unsupported algorithm: " + algorithm);
		}
		return cipher;
	}

	/** The length of the IV (PBE: salt) in front of the cipher text. */
	private static int ivLength(int algorithm) {
		return algorithm == 0 || algorithm == 2 ? 16 : algorithm == 4 ? 8 : 0;
	}

	@Override
	public byte[] encrypt(char[] data, int algorithm, byte[] key) throws AXSecurityException {
		try {
			byte[] iv = new byte[ivLength(algorithm)];
			SecurityVendor.getInstance().getSecureRandom().nextBytes(iv);
			Cipher cipher = getCipher(algorithm, Cipher.ENCRYPT_MODE, key, iv);
			byte[] clear = new byte[data.length * 2];
			for (int i = 0; i < data.length; i++) {
				clear[2 * i] = (byte) data[i];
				clear[2 * i + 1] = (byte) (data[i] >> 8);
			}
			byte[] result = new byte[iv.length + cipher.getOutputSize(clear.length)];
			System.arraycopy(iv, 0, result, 0, iv.length);
			int n = iv.length + cipher.doFinal(clear, 0, clear.length, result, iv.length);
			java.util.Arrays.fill(clear, (byte) 0);
			return n == result.length ? result : java.util.Arrays.copyOf(result, n);
		}
		catch (AXSecurityException e) {
			throw e;
		}
		catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	@Override
	public char[] decrypt(byte[] data, int algorithm, byte[] key) throws AXSecurityException {
		try {
			byte[] iv = new byte[ivLength(algorithm)];
			readIV(data, iv);
			return decrypt(data, iv.length, getCipher(algorithm, Cipher.DECRYPT_MODE, key, iv));
		}
		catch (BufferUnderflowException | BadPaddingException e) {
			throw new AXSecurityException("Invalid key or manipulated data", e);
		}
		catch (AXSecurityException e) {
			throw e;
		}
		catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	@Override
	public byte[] generateKey(int algorithm, SecureRandom rand) throws AXSecurityException {
		if (algorithm == 2)
			throw new AXSecurityException("generateKey not supported for algorithm PBE_DES3_CBC_SHA1_ALGORITHM");
		if (algorithm < 0 || algorithm > 3)
			throw new AXSecurityException("unrecognized algorithm: " + algorithm);
		try {
			KeyGenerator kgen = KeyGenerator.getInstance(new String[] { "AES", "DES", null, "DESede" }[algorithm],
					SecurityVendor.getInstance().getJCEProvider(1));
			kgen.init(rand);
			return kgen.generateKey().getEncoded();
		}
		catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	/** Clears the even bytes above index 1, as CryptoVendorImpl_j2se does for the PBE password. */
	private static byte[] stripEvenBytes(byte[] in) {
		byte[] out = in.clone();
		for (int i = 2; i < out.length; i += 2)
			out[i] = 0;
		return out;
	}
}
