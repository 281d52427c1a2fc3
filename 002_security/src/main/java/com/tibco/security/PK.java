package com.tibco.security;

import java.security.PrivateKey;

/**
 * A private key, as held by the vendor in use.
 */
public interface PK {

	void init(PrivateKey key) throws AXSecurityException;

	void init(Object key) throws AXSecurityException;

	PrivateKey getPrivateKey() throws AXSecurityException;

	Object getContents() throws AXSecurityException;
}
