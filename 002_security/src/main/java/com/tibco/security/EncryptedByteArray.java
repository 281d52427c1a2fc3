package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bytes kept protected in memory. The sensitivity is the mode: 0 plain,
 * 1 masked with a random mask, 2 encrypted.
 */
public interface EncryptedByteArray {

	void init(byte[] byteArray) throws AXSecurityException;

	void init(byte[] byteArray, int sensitivity) throws AXSecurityException;

	void init(InputStream inStream) throws IOException, AXSecurityException;

	void init(InputStream inStream, int sensitivity) throws IOException, AXSecurityException;

	void init(EncryptedByteArray encryptedByteArray) throws AXSecurityException;

	/** A copy of the bytes in clear. */
	byte[] getByteArray() throws AXSecurityException;

	int getSensitivity();

	void wipe();

	Object clone();
}
