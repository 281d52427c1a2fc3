/*
 * Tests identities loaded from a PKCS12 or JKS store, or built from a key and an unordered chain.
 * Each must expose the key, a leaf-to-root chain, its password and a key store holding them. A
 * wrong password, or CA certificates that do not lead from the leaf, must be refused.
 */
package com.tibco.security;

import static com.tibco.security.Pki.PW;
import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.impl.OoOO.IdentityBase;
import com.tibco.security.impl.OoOO.SecurityVendor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import org.junit.jupiter.api.Test;

class IdentityTest {

	/**
	 * Builds a one-entry store under alias "me", with PW as both key and store password, and
	 * serializes it to bytes for Identity.init.
	 */
	static ByteArrayInputStream store(String type, PrivateKey key, Cert... chain) throws Exception {
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(null, null);
		Certificate[] c = new Certificate[chain.length];
		for (int i = 0; i < c.length; i++)
			c[i] = chain[i].getCertificate();
		ks.setKeyEntry("me", key, PW, c);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, PW);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Test
	void identityFromPkcs12AndJks() throws Exception {
		CSR csr = CSR.getInstance();
		Cert cert = csr.generateSelfSignedCert(PW, 256, "EC", new DN("CN=Me,O=T"), Pki.day(-1), Pki.day(9), BigInteger.TEN);
		PrivateKey key = csr.getPrivateKey().getPrivateKey(PW).getPrivateKey();
		for (String type : new String[] { "PKCS12", "JKS" }) {
			Identity id = SecurityVendor.getInstance().allocateIdentity();
			// The caller's password array is overwritten after init, yet getPassword still returns
			// PW, so the identity must hold its own copy.
			char[] pw = PW.clone();
			id.init(store(type, key, cert), type, pw);
			java.util.Arrays.fill(pw, 'x');
			assertEquals(key, id.getSigningKey().getPrivateKey());
			assertArrayEquals(new Cert[] { cert }, id.getSigningCertChain());
			assertArrayEquals(PW, id.getPassword());
			assertEquals(key, ((IdentityBase) id).getKeyStore().getKey("me", id.getPassword()));
			Identity wrong = SecurityVendor.getInstance().allocateIdentity();
			assertThrows(AXSecurityException.class, () -> wrong.init(store(type, key, cert), type, "bad".toCharArray()));
		}
	}

	@Test
	void identityFromKeyAndChainIsSortedAndVerified() throws Exception {
		KeyPair[] k = Pki.keys(4);
		Cert[] chain = Pki.chain(k, 30);
		Identity id = SecurityVendor.getInstance().allocateIdentity();
		// The chain is given as root, leaf, intermediate. getSigningCertChain must return it leaf
		// first, and the identity's key store must hold the key and all three certificates under
		// its first alias.
		id.init(PKFactory.createPK(k[0].getPrivate()), PW, new Cert[] { chain[2], chain[0], chain[1] }, "alias");
		assertArrayEquals(chain, id.getSigningCertChain());
		assertEquals(k[0].getPrivate(), id.getSigningKey().getPrivateKey());
		KeyStore ks = ((IdentityBase) id).getKeyStore();
		String alias = ks.aliases().nextElement();
		assertEquals(k[0].getPrivate(), ks.getKey(alias, PW));
		assertEquals(chain[0].getCertificate(), ks.getCertificateChain(alias)[0]);
		assertEquals(3, ks.getCertificateChain(alias).length);

		Identity withCa = SecurityVendor.getInstance().allocateIdentity();
		// The store holds only the leaf; the extra CA certificates, given out of order, must
		// complete and sort the chain.
		withCa.init(store("PKCS12", k[0].getPrivate(), chain[0]), "PKCS12", PW, new Cert[] { chain[2], chain[0], chain[1] });
		assertArrayEquals(chain, withCa.getSigningCertChain());
		Cert otherRoot = Pki.cert("CN=Root,O=T", "CN=Root,O=T", k[3].getPublic(), k[3].getPrivate(), true, 30);
		// otherRoot reuses the root's name with key k[3], and this intermediate is also signed by
		// k[3]. So this set, otherRoot alone, and no set at all each fail to reach the leaf, which
		// k[1] signed.
		Cert[] bad = { otherRoot, Pki.cert("CN=Inter,O=T", "CN=Root,O=T", k[3].getPublic(), k[3].getPrivate(), true, 30) };
		for (Cert[] ca : new Cert[][] { bad, { otherRoot }, null })
			assertThrows(AXSecurityException.class, () -> SecurityVendor.getInstance().allocateIdentity().init(store("PKCS12", k[0].getPrivate(), chain[0]), "PKCS12", PW, ca));
	}
}
