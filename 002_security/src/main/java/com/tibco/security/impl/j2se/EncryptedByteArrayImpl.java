package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.super_.AbstractEncryptedByteArray;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * EncryptedByteArray implementation.
 * The generic data items that are encrypted will be represented by EncryptedByteArray objects.
 * In the case of J2SE, the implementation uses AES in CBC mode with PKCS5Padding,
 * a randomly generated 128-bit secret key and a random 16-byte IV.
 */
public final class EncryptedByteArrayImpl extends AbstractEncryptedByteArray implements
EncryptedByteArray {

	static final String       SUN_AES_CBC_ALGORITHM = "AES/CBC/PKCS5Padding";

	private static final long serialVersionUID      = 610837914257373959L;
	SecretKey                 mySecretKey;
	IvParameterSpec           ivParametrSpec;


	/**
	 * Constructs a new EncryptedByteArrayImpl with given SecureRandom.
	 *
	 * @param r the random number generator
	 * @throws AXSecurityException exception
	 */
	public EncryptedByteArrayImpl(SecureRandom r) throws AXSecurityException {
		super(r);
	}


	/**
	 * Construct a new EncryptedByteArrayImpl instance cloned from the original one.
	 *
	 * @see Object#clone()
	 * @return the cloned object
	 */
	@Override
	public Object clone() {
		try {
			// The copy shares this instance's SecureRandom and takes its state through init(this).
			EncryptedByteArrayImpl nativeCopy = new EncryptedByteArrayImpl(mySecureRandom);
			nativeCopy.init(this);
			return nativeCopy;
		}
		catch (AXSecurityException axe) {
			logger.error(axe.toString(), axe);
			// A failed copy is logged and returns null, so callers of clone must check for null.
			return null;
		}
	}

	protected byte[] performCipherImplFunction(byte[] data, int cipherMode)
	throws AXSecurityException {
		try {
			// A new Cipher is created on every call, so instances share no cipher state between
			// threads.
			Cipher aesCipher = Cipher.getInstance(SUN_AES_CBC_ALGORITHM);
			aesCipher.init(cipherMode, mySecretKey, ivParametrSpec);
			// PKCS5 padding always adds 1 to 16 bytes. For example, 20 bytes encrypt to 32, and 16
			// bytes also encrypt to 32.
			return aesCipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Any mode other than encryption is reported as an unprotect failure.
			if(cipherMode == Cipher.ENCRYPT_MODE)	{
				throw new AXSecurityException("Unable to protect data " + e.toString(), e);
			}
			else	{
				throw new AXSecurityException("Unable to unprotect data " + e.toString(), e);
			}
		}
	}

	protected void generateSecretKey() throws GeneralSecurityException {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(128);
			mySecretKey = keyGenerator.generateKey();

				// CBC needs an IV of exactly the AES block size, 16 bytes. A SecureRandom is
				// fetched lazily when the constructor received null.
				byte[] iVbytes = new byte[16];
				if (mySecureRandom == null) {
					mySecureRandom = SecurityVendor.getInstance().getSecureRandom();
				}
				mySecureRandom.nextBytes(iVbytes);
				ivParametrSpec = new IvParameterSpec(iVbytes);
				// IvParameterSpec keeps its own copy, so clearing this local reference leaves the
				// IV intact.
				iVbytes = null;


	}
}
