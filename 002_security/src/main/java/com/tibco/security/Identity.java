package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * A private key with its certificate chain: the signing key and chain, and the
 * encryption key and chain, which may be the same.
 */
public interface Identity {

	/** Loads the identity from a key store of the given type (PKCS12, JKS, ...). */
	void init(InputStream store, String storeType, char[] password) throws AXSecurityException;

	/** Loads the identity from a key store and attaches and verifies the given chain. */
	void init(InputStream store, String storeType, char[] password, Cert[] chain)
			throws AXSecurityException, IOException;

	void init(KeyStore keyStore, char[] password) throws AXSecurityException;

	/** Builds the identity from a key and its chain. */
	void init(PK key, char[] password, Cert[] chain, String alias) throws AXSecurityException;

	PK getSigningKey();

	Cert[] getSigningCertChain();

	char[] getPassword();
}
