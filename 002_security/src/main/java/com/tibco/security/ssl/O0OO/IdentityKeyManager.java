/*
 * Gives JSSE the identity's private key and certificate chain during a handshake, under one fixed
 * alias. Each alias query goes through alias(String), which fetches the private key under that
 * alias and compares its algorithm with the requested key type. JSSE then asks for the key and
 * chain by that alias, and both are read again from the identity each time. Any exception while
 * reading the key or converting certificates becomes null, so JSSE sees no key or chain instead of
 * an exception.
 */
package com.tibco.security.ssl.O0OO;

import com.tibco.security.Cert;
import com.tibco.security.Identity;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Offers an identity's signing key and chain, under one alias, for key types that match the key's
 * algorithm. A null identity offers nothing.
 */
public class IdentityKeyManager extends X509ExtendedKeyManager {
	/**
	 * Only this alias gets anything back; getPrivateKey and getCertificateChain return null for
	 * every other alias.
	 */
	static final String ALIAS = "identity";
	private final Identity identity;

	public IdentityKeyManager(Identity identity) {
		this.identity = identity;
	}

	public PrivateKey getPrivateKey(String alias) {
		// A null identity, a foreign alias and an identity without a signing key all end here with
		// null.
		if (identity == null || !ALIAS.equals(alias) || identity.getSigningKey() == null)
			return null;
		try {
			return identity.getSigningKey().getPrivateKey();
		} catch (Exception e) {
			// When the key cannot be read, alias(String) also gets null, so no alias is offered
			// for any key type.
			return null;
		}
	}

	public X509Certificate[] getCertificateChain(String alias) {
		if (identity == null || !ALIAS.equals(alias) || identity.getSigningCertChain() == null)
			return null;
		Cert[] chain = identity.getSigningCertChain();
		// Converted into a separate array, so a failure part way through returns null instead of a
		// partly filled chain.
		X509Certificate[] x = new X509Certificate[chain.length];
		try {
			for (int i = 0; i < chain.length; i++)
				x[i] = chain[i].getCertificate();
		} catch (Exception e) {
			return null;
		}
		return x;
	}

	/** The alias when keyType ("RSA", "EC", "EC_EC", ...) names the key's algorithm, else null. */
	private String alias(String keyType) {
		PrivateKey key = getPrivateKey(ALIAS);
		if (key == null || keyType == null)
			return null;
		String alg = key.getAlgorithm();
		// Only the part before the underscore must equal the key's algorithm. An "EC" key matches
		// "EC" and "EC_EC", while an "RSA" key does not match "EC_RSA", because that type does not
		// start with "RSA_".
		return keyType.equals(alg) || keyType.startsWith(alg + "_") ? ALIAS : null;
	}

	/**
	 * The first matching key type is enough; a null array or no match gives null.
	 */
	private String alias(String[] keyTypes) {
		if (keyTypes != null)
			for (String k : keyTypes)
				if (alias(k) != null)
					return ALIAS;
		return null;
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		// The issuers are ignored, so the one alias is offered whatever certificate authorities
		// the peer lists.
		return alias(keyType) == null ? null : new String[] { ALIAS };
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		// Servers follow the same key type rule as clients.
		return getClientAliases(keyType, issuers);
	}

	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		return alias(keyTypes);
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return alias(keyType);
	}

	public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
		return alias(keyTypes);
	}

	public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
		return alias(keyType);
	}
}
