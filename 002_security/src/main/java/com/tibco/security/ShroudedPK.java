package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A private key kept encrypted under a password.
 */
public interface ShroudedPK extends Serializable {

	/** The encrypted form of the key. */
	byte[] getBytes() throws AXSecurityException;

	/** Opens the key with its password. */
	PK getPrivateKey(char[] password) throws AXSecurityException;

	void init(InputStream inStream) throws IOException, AXSecurityException;

	void init(PK key, char[] password, int privateKeyType) throws AXSecurityException;

	void init(Object source) throws AXSecurityException;
}
