/*
 * Tests certificate parsing, trusted-certificate sets and chain verification on chains built by
 * Pki. A leaf read from DER, from PEM and from an X509Certificate must match in every accessor. A
 * trusted set is filled from PEM and by adding, searched by subject name, and written to PKCS7 and
 * read back. The vendor's X509Verifier must accept the good chain and refuse each broken one.
 */
package com.tibco.security;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.impl.OoOO.SecurityVendor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class CertTest {

	static String pem(Cert... certs) throws Exception {
		// The junk prefix checks that PEM readers skip text before the first BEGIN line. With its
		// newline it is 12 characters, which readsCertFromDerAndPem strips with substring(12).
		StringBuilder b = new StringBuilder("junk before\n");
		for (Cert c : certs)
			b.append("-----BEGIN CERTIFICATE-----\n").append(Base64.getMimeEncoder().encodeToString(c.getEncoded())).append("\n-----END CERTIFICATE-----\n");
		return b.toString();
	}

	static ByteArrayInputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	void readsCertFromDerAndPem() throws Exception {
		Cert leaf = Pki.chain(Pki.keys(3), 30)[0];
		byte[] der = leaf.getEncoded();
		Cert fromDer = SecurityVendor.getInstance().allocateCert(), fromPem = SecurityVendor.getInstance().allocateCert();
		fromDer.init(new ByteArrayInputStream(der));
		fromPem.init(in(pem(leaf).substring(12)));
		for (Cert c : new Cert[] { fromDer, fromPem, CertFactory.createCert(leaf.getCertificate()) }) {
			assertEquals(leaf, c);
			assertEquals("CN=Leaf, O=T", c.getSubjectDN().getName());
			assertEquals("CN=Inter, O=T", c.getIssuerDN().getName());
			// The fingerprint must be the MD5 digest of the DER encoding.
			assertArrayEquals(MessageDigest.getInstance("MD5").digest(der), c.getFingerprint());
			assertEquals("Leaf", c.getRDNFromSubject("CN"));
			assertEquals("T", c.getRDNFromSubject("O"));
			assertArrayEquals(der, c.getEncoded());
		}
		// Equal certificates must also share a hash code, so the two collapse into one set entry.
		assertEquals(1, new java.util.HashSet<>(java.util.List.of(fromDer, fromPem)).size());
		assertThrows(AXSecurityException.class, () -> leaf.getRDNFromSubject("OU"));
		KeyPair k = Pki.keys(1)[0];
		// The escaped comma stays part of the O value, which comes back unescaped.
		assertEquals("Acme, Inc.", Pki.cert("CN=Q,O=Acme\\, Inc.", "CN=Q", k.getPublic(), k.getPrivate(), false, 1).getRDNFromSubject("O"));
		assertThrows(AXSecurityException.class, () -> CertFactory.createCert("not a cert"));
		assertThrows(AXSecurityException.class, () -> fromDer.init(new ByteArrayInputStream(new byte[] { 1, 2 })));
	}

	@Test
	void trustedCertsLoadAddFindAndWritePkcs7() throws Exception {
		KeyPair[] k = Pki.keys(3);
		Cert[] chain = Pki.chain(k, 30);
		TrustedCerts tc = SecurityVendor.getInstance().allocateTrustedCerts();
		tc.init(in(pem(chain[1], chain[2])), "PEM");
		tc.addCertificate(chain[0]);
		assertEquals(3, tc.getCertificateList().length);
		// Lookup uses the subject name as getName formats it, with a space after each comma. The
		// added object itself comes back, while the root is a parsed copy and is only equal.
		assertSame(chain[0], tc.getUserCertificate(chain[0].getSubjectDN().getName()));
		assertEquals(chain[2], tc.getUserCertificate("CN=Root, O=T"));
		assertNull(tc.getUserCertificate("CN=Nobody"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tc.toPKCS7(out);
		TrustedCerts back = SecurityVendor.getInstance().allocateTrustedCerts();
		back.init(new ByteArrayInputStream(out.toByteArray()), "PKCS7");
		assertEquals(3, back.getCertificateList().length);
		assertTrue(java.util.List.of(back.getCertificateList()).containsAll(java.util.List.of(chain)));

		TrustedCerts added = SecurityVendor.getInstance().allocateTrustedCerts();
		// This certificate is self-signed with the leaf's subject but has a notAfter one day in
		// the past. The set keeps it out of name lookups, yet a valid certificate with the same
		// subject that is added later is found.
		Cert expired = Pki.cert("CN=Leaf,O=T", "CN=Leaf,O=T", k[0].getPublic(), k[0].getPrivate(), false, -1);
		added.addCertificate(expired);
		assertNull(added.getUserCertificate("CN=Leaf, O=T"));
		added.addCertificate(chain[0]);
		assertSame(chain[0], added.getUserCertificate("CN=Leaf, O=T"));
		out.reset();
		added.toPKCS7(out);
		assertTrue(out.size() > 0);
	}

	@Test
	void verifiesChains() throws Exception {
		KeyPair[] k = Pki.keys(4);
		Cert[] good = Pki.chain(k, 30);
		X509Verifier v = SecurityVendor.getInstance().getX509Verifier();
		v.verifyChain(good);
		Cert otherInter = Pki.cert("CN=Other,O=T", "CN=Root,O=T", k[1].getPublic(), k[2].getPrivate(), true, 30);
		Cert forgedInter = Pki.cert("CN=Inter,O=T", "CN=Root,O=T", k[3].getPublic(), k[2].getPrivate(), true, 30);
		Cert nonCaInter = Pki.cert("CN=Inter,O=T", "CN=Root,O=T", k[1].getPublic(), k[2].getPrivate(), false, 30);
		// Each bad chain breaks one link: an intermediate with the right key but another subject,
		// one with the right subject but a foreign key, a chain that ends without its root, and an
		// intermediate without the CA basic constraint.
		for (Cert[] bad : new Cert[][] { { good[0], otherInter, good[2] }, { good[0], forgedInter, good[2] }, { good[0], good[1] }, { good[0], nonCaInter, good[2] } })
			assertThrows(AXSecurityException.class, () -> v.verifyChain(bad));

		Cert[] expired = Pki.chain(k, -1);
		assertThrows(AXSecurityException.class, () -> v.verifyChain(expired));
		v.setIgnoreValidity(true);
		assertTrue(v.isIgnoreValidity());
		v.verifyChain(expired);
	}
}
