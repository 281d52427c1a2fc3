package com.tibco.security.impl.OoOO;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.PKFactory;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * What the vendors' identities share: the key store they were read from, its
 * password, and the signing and encryption keys with their chains.
 */
public abstract class IdentityBase implements Identity {

	protected String keyStoreType;
	protected char[] password;
	protected KeyStore keyStore;
	protected PK signingPK;
	protected Cert[] signingChain;
	protected PK encryptionPK;
	protected Cert[] encryptionChain;

	/**
	 * Takes the keys of a key store. With an alias only that entry is read,
	 * otherwise every key entry. A key whose certificate has no key usage, or the
	 * only key of the store, serves both signing and encryption; otherwise the
	 * digitalSignature/nonRepudiation bits make it the signing key and the
	 * keyEncipherment/dataEncipherment/keyAgreement bits the encryption key.
	 */
	protected void init(KeyStore ks, char[] pw, String alias) throws AXSecurityException {
		try {
			this.keyStore = ks;
			this.password = pw == null ? null : pw.clone();
			java.util.List<String> aliases = alias != null ? Collections.singletonList(alias) : Collections.list(ks.aliases());
			java.util.List<String> keyAliases = new java.util.ArrayList<String>();
			for (String a : aliases)
				if (ks.isKeyEntry(a))
					keyAliases.add(a);
			if (keyAliases.isEmpty())
				throw new AXSecurityException("no private key entry in the key store");
			for (String a : keyAliases) {
				PK pk = PKFactory.createPK((PrivateKey) ks.getKey(a, pw));
				Certificate[] certs = ks.getCertificateChain(a);
				Cert[] chain = null;
				boolean[] usage = null;
				if (certs != null) {
					chain = new Cert[certs.length];
					for (int i = 0; i < certs.length; i++)
						chain[i] = CertFactory.createCert(certs[i]);
					usage = ((X509Certificate) certs[0]).getKeyUsage();
				}
				boolean both = usage == null || keyAliases.size() == 1;
				if (both || usage[0] || usage[1]) {
					signingPK = pk;
					signingChain = chain;
				}
				if (both || usage[2] || usage[3] || usage[4]) {
					encryptionPK = pk;
					encryptionChain = chain;
				}
			}
		}
		catch (AXSecurityException e) {
			throw e;
		}
		catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	/** The key store holding the identity's key, readable with getPassword(). */
	public KeyStore getKeyStore() {
		return keyStore;
	}

	public PK getSigningKey() {
		return signingPK;
	}

	public Cert[] getSigningCertChain() {
		return signingChain;
	}

	public char[] getPassword() {
		return password;
	}
}
