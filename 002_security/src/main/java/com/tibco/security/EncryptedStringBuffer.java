package com.tibco.security;

/**
 * Text kept protected in memory, composed of EncryptedByteArray objects.
 */
public interface EncryptedStringBuffer {

	/** Takes a copy of the contents of another buffer. */
	void init(EncryptedStringBuffer source) throws AXSecurityException;

	Object clone();
}
