/*
 * Exercises the ibm SecurityVendor with IBMJCE registered first in a static initialiser, so every
 * test shares one vendor configuration. It covers CSR and self-signed certificate generation for
 * RSA, DSA and EC, the Cert wrapper and its equality, and trusted-certificate lists. It also
 * covers identities built from a key or loaded from PKCS12, shrouded keys, chain verification
 * failures and protected byte arrays. issue builds chain certificates with the
 * com.ibm.security.x509 classes, and rootKey lazily creates the single root that the later tests
 * share.
 */
package com.tibco.security.impl.ibm;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.crypto.provider.IBMJCE;
import com.ibm.security.x509.*;
import com.tibco.security.*;
import com.tibco.security.Identity;
import com.tibco.security.impl.OoOO.SecurityVendor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.junit.jupiter.api.Test;

class IbmVendorTest {
	/**
	 * One provider instance, so assertSame can compare it with what the vendor and its
	 * SecureRandom report.
	 */
	static final Provider IBM = new IBMJCE();
	static final char[] PW = "pw".toCharArray();
	/**
	 * The email attribute of DN1 does not appear in SUBJ; generated certificates carry it as a
	 * subject alternative name instead.
	 */
	static final DN DN1 = new DN("EMAILADDRESS=a@acme.com,CN=host,OU=dev,O=acme,L=Paris,ST=IDF,C=US");
	static final String SUBJ = "CN=host,OU=dev,O=acme,L=Paris,ST=IDF,C=US";
	static final long DAY = 86400000L;
	/**
	 * Key size used for each algorithm when generating keys.
	 */
	static final java.util.Map<String, Integer> SIZE = java.util.Map.of("RSA", 2048, "DSA", 2048, "EC", 256);
	static {
		// Runs before any test, so the vendor finds IBMJCE already registered at position 1.
		Security.insertProviderAt(IBM, 1);
		System.setProperty(TIBCOSecurity.VENDOR_PROPERTY, "ibm");
	}

	static X509Certificate parse(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	@Test
	void startFindsRegisteredProvider() {
		// The provider count stays the same, so the vendor reuses the registered instance instead
		// of adding one.
		int n = Security.getProviders().length;
		assertSame(IBM, SecurityVendor.getInstance().getProvider());
		assertSame(IBM, TIBCOSecurity.getSecureRandom().getProvider());
		assertEquals(n, Security.getProviders().length);
	}

	@Test
	void csrAndSelfSignedCert() throws Exception {
		for (String alg : new String[] { "RSA", "DSA", "EC" }) {
			CSR csr = CSR.getInstance();
			assertInstanceOf(CSRImpl.class, csr);
			CertificationRequest req = CertificationRequest.getInstance(csr.generateCSR(PW, SIZE.get(alg), alg, DN1));
			// The encoded subject omits the email attribute and prints in RFC 2253 form equal to
			// SUBJ.
			assertEquals(SUBJ, new javax.security.auth.x500.X500Principal(req.getCertificationRequestInfo().getSubject().getEncoded()).getName());
			// The verifier is built from the CSR's signature algorithm OID and checks the
			// signature over the DER of CertificationRequestInfo with the CSR's public key.
			Signature v = Signature.getInstance(req.getSignatureAlgorithm().getAlgorithm().getId());
			v.initVerify(csr.getPublicKey());
			v.update(req.getCertificationRequestInfo().getEncoded());
			assertTrue(v.verify(req.getSignature().getOctets()), alg);

			Date from = new Date(), to = new Date(from.getTime() + DAY);
			Cert c = csr.generateSelfSignedCert(PW, SIZE.get(alg), alg, DN1, from, to, BigInteger.TEN);
			assertInstanceOf(CertImpl.class, c);
			X509Certificate x = parse(c.getEncoded());
			x.verify(x.getPublicKey());
			assertEquals(SUBJ, x.getSubjectX500Principal().getName());
			assertEquals(x.getSubjectX500Principal(), x.getIssuerX500Principal());
			assertEquals(BigInteger.TEN, x.getSerialNumber());
			// X.509 version 3, needed to carry the extensions checked below.
			assertEquals(3, x.getVersion());
			assertArrayEquals(new boolean[] { true, true, true, true, false, true, true, false, false }, x.getKeyUsage());
			assertTrue(x.getCriticalExtensionOIDs().contains("2.5.29.15"));
			// Here the subject key identifier holds the full encoded public key rather than a
			// SHA-1 hash of its bits.
			assertArrayEquals(x.getPublicKey().getEncoded(),
					ASN1OctetString.getInstance(ASN1OctetString.getInstance(x.getExtensionValue("2.5.29.14")).getOctets()).getOctets());
			assertEquals(List.of(List.of(1, "a@acme.com")), List.copyOf(x.getSubjectAlternativeNames()));
			// Signing with the unshrouded private key and verifying with the certificate proves
			// they belong together.
			PrivateKey k = csr.getPrivateKey().getPrivateKey(PW).getPrivateKey();
			Signature s = Signature.getInstance(x.getSigAlgName());
			s.initSign(k);
			s.update(new byte[1]);
			v = Signature.getInstance(x.getSigAlgName());
			v.initVerify(x);
			v.update(new byte[1]);
			assertTrue(v.verify(s.sign()), "shrouded key matches the certificate");
		}
		// DH is not accepted for a CSR.
		assertThrows(AXSecurityException.class, () -> CSR.getInstance().generateCSR(PW, 512, "DH", DN1));
		// Equal start and end dates are accepted, and a DN without email yields no subject
		// alternative names (null).
		Cert c = CSR.getInstance().generateSelfSignedCert(PW, 256, "EC", new DN("CN=x"), new Date(), new Date(), BigInteger.ONE);
		assertEquals("CN=x", c.getCertificate().getSubjectX500Principal().getName());
		assertNull(c.getCertificate().getSubjectAlternativeNames());
	}

	/**
	 * Both names become CN=<given>, O=acme; serial is always 2, signing uses SHA256withECDSA under
	 * IBMJCE so by must be an EC key, and no extensions are added, so issued certificates are not
	 * CAs.
	 */
	static Cert issue(String subj, PublicKey key, String iss, PrivateKey by, long from, long to) throws Exception {
		X509CertInfo i = new X509CertInfo();
		i.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(from), new Date(to)));
		i.set(X509CertInfo.SUBJECT, new X500Name(subj, null, "acme", null, null, null));
		i.set(X509CertInfo.ISSUER, new X500Name(iss, null, "acme", null, null, null));
		i.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withECDSA")));
		i.set(X509CertInfo.KEY, key);
		i.set(X509CertInfo.SERIAL_NUMBER, BigInteger.TWO);
		X509CertImpl c = new X509CertImpl(i);
		c.sign(by, "SHA256withECDSA", "IBMJCE");
		return CertFactory.createCert(c);
	}

	/**
	 * 256-bit EC key pair taken explicitly from the IBM provider.
	 */
	static KeyPair ec() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", IBM);
		g.initialize(256);
		return g.generateKeyPair();
	}

	static CSR rootCsr;
	static Cert root;

	/**
	 * On first call creates a self-signed EC root valid from one day ago to one day ahead, and
	 * synchronized so only one root is created; every call returns the unshrouded private key, and
	 * tests call it before reading root.
	 */
	static synchronized PrivateKey rootKey() throws Exception {
		if (root == null) {
			rootCsr = CSR.getInstance();
			long now = System.currentTimeMillis();
			root = rootCsr.generateSelfSignedCert(PW, 256, "EC", new DN("CN=root,O=acme"), new Date(now - DAY), new Date(now + DAY), BigInteger.ONE);
		}
		return rootCsr.getPrivateKey().getPrivateKey(PW).getPrivateKey();
	}

	@Test
	void certWrapper() throws Exception {
		rootKey();
		String pem = pem(root);
		Cert c = SecurityVendor.getInstance().allocateCert();
		// An uninitialised Cert's toString ends with "<EMPTY".
		assertTrue(c.toString().endsWith("<EMPTY"));
		c.init(new ByteArrayInputStream(pem.getBytes()));
		assertInstanceOf(CertImpl.class, c);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(root.getEncoded()), c.getFingerprint());
		assertEquals("root", c.getRDNFromSubject("CN"));
		assertEquals("acme", c.getRDNFromSubject("O"));
		assertThrows(AXSecurityException.class, () -> c.getRDNFromSubject("OU"));
		// Equal to root and with the same hash, so a set holding both has one element.
		assertEquals(root, c);
		assertEquals(1, new java.util.HashSet<>(List.of(root, c)).size());
		// A j2se CertImpl wrapping the same certificate is not equal, so equality also depends on
		// the wrapper class.
		assertNotEquals(root, new com.tibco.security.impl.j2se.CertImpl() { { init(c.getCertificate()); } });
		assertThrows(AXSecurityException.class, () -> c.init((Object) "x"));
	}

	static String pem(Cert c) throws Exception {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(c.getEncoded()) + "\n-----END CERTIFICATE-----\n";
	}

	/**
	 * Compares lists through Base64 of the DER so order and content can be checked with list
	 * equality.
	 */
	static List<String> b64(Cert[] cs) throws Exception {
		List<String> l = new java.util.ArrayList<>();
		for (Cert c : cs)
			l.add(Base64.getEncoder().encodeToString(c.getEncoded()));
		return l;
	}

	@Test
	void trustedCerts() throws Exception {
		PrivateKey rk = rootKey();
		long now = System.currentTimeMillis();
		// leaf is valid now; old expired two days ago.
		Cert leaf = issue("leaf", ec().getPublic(), "root", rk, now - DAY, now + DAY), old = issue("old", ec().getPublic(), "root", rk, now - 3 * DAY, now - 2 * DAY);
		TrustedCerts tc = SecurityVendor.getInstance().allocateTrustedCerts();
		tc.init(new ByteArrayInputStream((pem(root) + pem(old)).getBytes()), "PEM");
		Cert[] first = tc.getCertificateList();
		tc.addCertificate(leaf);
		assertEquals(2, first.length);
		// The list keeps load order, with added certificates after.
		assertEquals(b64(new Cert[] { root, old, leaf }), b64(tc.getCertificateList()));
		// Lookup uses the "CN=leaf, O=acme" form with a space; old and the form without the space
		// both return null.
		assertArrayEquals(leaf.getEncoded(), tc.getUserCertificate("CN=leaf, O=acme").getEncoded());
		assertNull(tc.getUserCertificate("CN=old, O=acme"));
		assertNull(tc.getUserCertificate("CN=leaf,O=acme"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tc.toPKCS7(out);
		TrustedCerts back = SecurityVendor.getInstance().allocateTrustedCerts();
		back.init(new ByteArrayInputStream(out.toByteArray()), "PKCS7");
		// The PKCS7 round trip is compared as sets, ignoring order.
		assertEquals(new java.util.HashSet<>(b64(tc.getCertificateList())), new java.util.HashSet<>(b64(back.getCertificateList())));
	}

	@Test
	void identityFromKeyAndFromStore() throws Exception {
		PrivateKey k = rootKey();
		Identity id = SecurityVendor.getInstance().allocateIdentity();
		id.init(PKFactory.createPK(k), PW, new Cert[] { root }, "any");
		// The identity keeps the given key object itself.
		assertSame(k, id.getSigningKey().getPrivateKey());
		// The identity's key store can be written and read back as PKCS12.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((com.tibco.security.impl.OoOO.IdentityBase) id).getKeyStore().store(out, PW);
		Identity id2 = SecurityVendor.getInstance().allocateIdentity();
		id2.init(new ByteArrayInputStream(out.toByteArray()), "PKCS12", PW);
		// The loaded identity wraps the key and certificate in the ibm PKImpl and CertImpl
		// classes.
		assertInstanceOf(PKImpl.class, id2.getSigningKey());
		assertArrayEquals(k.getEncoded(), id2.getSigningKey().getPrivateKey().getEncoded());
		assertInstanceOf(CertImpl.class, id2.getSigningCertChain()[0]);
		assertArrayEquals(root.getEncoded(), id2.getSigningCertChain()[0].getEncoded());
		assertThrows(AXSecurityException.class, () -> SecurityVendor.getInstance().allocateIdentity()
				.init(new ByteArrayInputStream(out.toByteArray()), "PKCS12", "bad".toCharArray()));
	}

	@Test
	void shroudedKeyRoundTrip() throws Exception {
		PrivateKey k = rootKey();
		ShroudedPK sp = SecurityVendor.getInstance().allocateShroudedPK();
		sp.init(PKFactory.createPK(k), PW, 2);
		ShroudedPK sp2 = SecurityVendor.getInstance().allocateShroudedPK();
		sp2.init(new ByteArrayInputStream(sp.getBytes()));
		assertArrayEquals(k.getEncoded(), sp2.getPrivateKey(PW).getPrivateKey().getEncoded());
		assertThrows(AXSecurityException.class, () -> sp2.getPrivateKey("bad".toCharArray()));
	}

	@Test
	void chainVerifier() throws Exception {
		PrivateKey rk = rootKey();
		long now = System.currentTimeMillis();
		KeyPair lk = ec(), mk = ec();
		X509Verifier v = SecurityVendor.getInstance().getX509Verifier();
		// Two-element chain, leaf first and root last.
		v.verifyChain(new Cert[] { issue("leaf", lk.getPublic(), "root", rk, now - DAY, now + DAY), root });
		Cert expired = issue("leaf", lk.getPublic(), "root", rk, now - 3 * DAY, now - 2 * DAY);
		assertThrows(AXSecurityException.class, () -> v.verifyChain(new Cert[] { expired, root }));
		v.setIgnoreValidity(true);
		v.verifyChain(new Cert[] { expired, root });
		// Each row holds the expected message fragment followed by the chain: wrong issuer name, a
		// signature by an unrelated key, and a leaf under mid, which has no CA extension.
		Object[][] bad = { { "does not match subject", issue("leaf", lk.getPublic(), "other", rk, now, now + DAY), root },
				{ "Signature does not match", issue("leaf", lk.getPublic(), "root", mk.getPrivate(), now, now + DAY), root },
				{ "not a CA", issue("leaf", lk.getPublic(), "mid", mk.getPrivate(), now, now + DAY), issue("mid", mk.getPublic(), "root", rk, now, now + DAY), root } };
		// copyOfRange with Cert[].class turns the rest of each Object row into a Cert array.
		for (Object[] b : bad)
			assertTrue(assertThrows(AXSecurityException.class, () -> v.verifyChain(Arrays.copyOfRange(b, 1, b.length, Cert[].class)))
					.getMessage().contains((String) b[0]));
	}

	@Test
	void protectedBytesAndStrings() throws Exception {
		byte[] data = "secret".getBytes();
		// Only sensitivity modes 1 and 2 are covered here.
		for (int mode = 1; mode <= 2; mode++) {
			byte[] in = data.clone();
			EncryptedByteArray e = SecurityVendor.getInstance().allocateEncryptedByteArray();
			e.init(in, mode);
			// init zeroes the caller's array after taking it.
			assertArrayEquals(new byte[data.length], in);
			assertEquals(mode, e.getSensitivity());
			assertArrayEquals(data, e.getByteArray());
			assertArrayEquals(data, ((EncryptedByteArray) e.clone()).getByteArray());
		}
		EncryptedStringBuffer b = SecurityVendor.getInstance().allocateEncryptedStringBuffer();
		assertInstanceOf(EncryptedStringBufferImpl.class, b);
		// A freshly allocated buffer equals its own clone.
		assertEquals(b, b.clone());
	}
}
