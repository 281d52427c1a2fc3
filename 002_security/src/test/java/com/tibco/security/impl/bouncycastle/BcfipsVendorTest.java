/*
 * Exercises the bcfips SecurityVendor in a JVM prepared by BcfipsHost, with a root, intermediate
 * and leaf EC chain built once and shared by every test. It covers provider placement and FIPS
 * mode, and CSR and self-signed certificate generation for RSA and EC. It also covers the Cert
 * wrapper, identities loaded from BCFKS and PKCS12 or built from a key and chain, and
 * trusted-certificate lists in PEM, PKCS7 and PkiPath. The rest covers chain verification
 * failures, PBES2 shrouded keys, protected byte arrays and legacy encryption that must
 * interoperate with the j2se crypto vendor. Results are read back with Bouncy Castle and JCA
 * parsers.
 */
package com.tibco.security.impl.bouncycastle;

import static com.tibco.security.impl.bouncycastle.BcfipsHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.*;
import com.tibco.security.impl.OoOO.IdentityBase;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.OoOO.CryptoVendor;
import com.tibco.security.providers.CryptoVendorImpl_bcfips;
import com.tibco.security.providers.CryptoVendorImpl_j2se;
import com.tibco.security.providers.SecurityVendor_bcfips;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.*;
import com.tibco.security.Identity;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BcfipsVendorTest {
	/**
	 * Set once in host and only read by the tests.
	 */
	static SecurityVendor v;
	static KeyPair rootKp, interKp, leafKp;
	static X509Certificate root, inter, leaf;

	/**
	 * BcfipsHost.start runs before getInstance, so the vendor is created in the host
	 * configuration; the chain is root self-signed CA, then inter CA under root, then leaf under
	 * inter, each valid now to ten days ahead.
	 */
	@BeforeAll
	static void host() throws Exception {
		BcfipsHost.start();
		v = SecurityVendor.getInstance();
		rootKp = keyPair();
		interKp = keyPair();
		leafKp = keyPair();
		root = cert("CN=root,O=acme", rootKp.getPublic(), "CN=root,O=acme", rootKp.getPrivate(), CA, 10);
		inter = cert("CN=inter,O=acme", interKp.getPublic(), "CN=root,O=acme", rootKp.getPrivate(), CA, 10);
		leaf = cert("CN=leaf,O=acme", leafKp.getPublic(), "CN=inter,O=acme", interKp.getPrivate(), LEAF, 10);
	}

	/**
	 * Wraps each certificate with CertFactory, keeping array order, since verifyChain and identity
	 * init depend on order.
	 */
	static Cert[] certs(X509Certificate... x) throws Exception {
		Cert[] c = new Cert[x.length];
		for (int i = 0; i < x.length; i++)
			c[i] = CertFactory.createCert(x[i]);
		return c;
	}

	static ByteArrayInputStream in(byte[] b) {
		return new ByteArrayInputStream(b);
	}

	/**
	 * The MIME encoder breaks Base64 into 76-character lines, as PEM readers expect.
	 */
	static String pem(String label, byte[] der) {
		return "-----BEGIN " + label + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + label + "-----\n";
	}

	/**
	 * The vendor installs its own BCJSSE instance, not the host's, yet it sits second in the
	 * provider list where the host put BCJSSE.
	 */
	@Test
	void vendorStartsOverBcjsse() throws Exception {
		assertTrue(v instanceof SecurityVendor_bcfips);
		Provider[] tls = Security.getProviders("SSLContext.TLS");
		assertEquals(1, tls.length);
		assertTrue(tls[0] instanceof BouncyCastleJsseProvider);
		assertNotSame(jsse, tls[0]);
		assertSame(tls[0], Security.getProviders()[1]);
		assertEquals("BCFIPS", v.getJCEProvider(0));
		assertSame(Security.getProvider("BCFIPS"), v.getProvider());
		assertTrue(v.isFIPSMode());
		assertEquals("BCFIPS", TIBCOSecurity.getSecureRandom().getProvider().getName());
		// The published key store must be the host's temp BCFKS file, not a cacerts default.
		assertTrue(System.getProperty("javax.net.ssl.keyStore").endsWith(".bcfks"));
		assertFalse(System.getProperty("javax.net.ssl.keyStore").contains("cacerts"));
		assertEquals("BCJSSE", SSLContext.getDefault().getProvider().getName());
		// The public constructor refuses direct use.
		assertThrows(UnsupportedOperationException.class, () -> new SecurityVendor_bcfips(null, false));
	}

	@Test
	void csrAndSelfSignedCert() throws Exception {
		DN dn = new DN("EMAILADDRESS=x@acme.com,CN=x,O=acme,C=US");
		X500Principal subject = new X500Principal(dn.toString());
		// Each row gives an algorithm and a key size: RSA 2048 and EC 256.
		for (Object[] a : new Object[][] { { "RSA", 2048 }, { "EC", 256 } }) {
			CSR csr = CSR.getInstance();
			PKCS10CertificationRequest req = new PKCS10CertificationRequest(csr.generateCSR(PW, (Integer) a[1], (String) a[0], dn));
			// The CSR signature verifies under its own public key, showing proof of possession.
			assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BCFIPS").build(req.getSubjectPublicKeyInfo())));
			assertEquals(subject, new X500Principal(req.getSubject().getEncoded()));
			assertArrayEquals(csr.getPublicKey().getEncoded(), req.getSubjectPublicKeyInfo().getEncoded());
			Signature s = Signature.getInstance("SHA256with" + (a[0].equals("EC") ? "ECDSA" : "RSA"), "BCFIPS");
			// The private key is kept shrouded under PW; signing with it and verifying with
			// csr.getPublicKey proves the two halves match.
			s.initSign(csr.getPrivateKey().getPrivateKey(PW).getPrivateKey());
			s.update(new byte[] { 1 });
			byte[] sig = s.sign();
			s.initVerify(csr.getPublicKey());
			s.update(new byte[] { 1 });
			assertTrue(s.verify(sig));

			// Validity starts one minute ago and lasts one day, so checkValidity passes at test
			// time.
			Date from = new Date(System.currentTimeMillis() - 60000), to = new Date(from.getTime() + 86400000L);
			X509Certificate x = csr.generateSelfSignedCert(PW, (Integer) a[1], (String) a[0], dn, from, to, BigInteger.TEN).getCertificate();
			x.verify(csr.getPublicKey());
			x.checkValidity();
			assertEquals(subject, x.getSubjectX500Principal());
			assertEquals(subject, x.getIssuerX500Principal());
			assertEquals(BigInteger.TEN, x.getSerialNumber());
			assertArrayEquals(new boolean[] { true, true, true, true, false, true, true, false, false }, x.getKeyUsage());
			assertTrue(x.getCriticalExtensionOIDs().contains("2.5.29.15"));
			// The email attribute of the DN becomes a subject alternative name of type 1
			// (rfc822Name).
			assertEquals(List.of(List.of(1, "x@acme.com")), List.copyOf(x.getSubjectAlternativeNames()));
			byte[] bits = SubjectPublicKeyInfo.getInstance(x.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(bits),
					ASN1OctetString.getInstance(ASN1OctetString.getInstance(x.getExtensionValue("2.5.29.14")).getOctets()).getOctets());
		}
		// An unknown key algorithm is reported as AXSecurityException.
		assertThrows(AXSecurityException.class, () -> CSR.getInstance().generateSelfSignedCert(PW, 256, "XYZ", dn, null, null, BigInteger.ONE));
	}

	@Test
	void certificate() throws Exception {
		Cert c = v.allocateCert();
		// init reads PEM text from a stream and keeps the DER bytes unchanged.
		c.init(in(pem("CERTIFICATE", leaf.getEncoded()).getBytes(StandardCharsets.US_ASCII)));
		assertArrayEquals(leaf.getEncoded(), c.getEncoded());
		assertEquals(c, CertFactory.createCert(leaf));
		// The fingerprint is MD5 over the DER encoding.
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(leaf.getEncoded()), c.getFingerprint());
		assertEquals("leaf", c.getRDNFromSubject("CN"));
		assertEquals("acme", c.getRDNFromSubject("O"));
		// A missing RDN throws rather than returning null, and init with a String object is
		// rejected.
		assertThrows(AXSecurityException.class, () -> c.getRDNFromSubject("OU"));
		assertThrows(AXSecurityException.class, () -> c.init((Object) "x"));
	}

	@Test
	void identity() throws Exception {
		// Self-signed with root's key but under a different name, so it belongs to no chain of
		// leaf.
		X509Certificate other = cert("CN=other", rootKp.getPublic(), "CN=other", rootKp.getPrivate(), CA, 10);
		for (String type : new String[] { "BCFKS", "PKCS12" }) {
			KeyStore ks = KeyStore.getInstance(type, "BCFIPS");
			ks.load(null, null);
			ks.setKeyEntry("k", leafKp.getPrivate(), PW, new X509Certificate[] { leaf, inter, root });
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ks.store(o, PW);
			Identity id = v.allocateIdentity();
			id.init(in(o.toByteArray()), type, PW);
			assertArrayEquals(leafKp.getPrivate().getEncoded(), id.getSigningKey().getPrivateKey().getEncoded());
			// With only the store, the chain comes from the key entry: leaf, inter, root.
			assertEquals(3, id.getSigningCertChain().length);
			id = v.allocateIdentity();
			// Supplying root and inter as extra certificates still puts root at the top of the
			// chain.
			id.init(in(o.toByteArray()), type, PW, certs(root, inter));
			assertEquals(CertFactory.createCert(root), id.getSigningCertChain()[2]);
			Identity bad = v.allocateIdentity();
			// An unrelated extra certificate makes init fail, as does a wrong store password.
			assertThrows(AXSecurityException.class, () -> bad.init(in(o.toByteArray()), type, PW, certs(other)));
			assertThrows(AXSecurityException.class, () -> bad.init(in(o.toByteArray()), type, "x".toCharArray()));
		}
		Identity id = v.allocateIdentity();
		// Certificates given as leaf, root, inter come back as leaf, inter, root, so init orders
		// the chain by issuer; the key store entry is named "key" whatever alias is passed.
		id.init(PKFactory.createPK(leafKp.getPrivate()), PW, certs(leaf, root, inter), "a");
		assertArrayEquals(certs(leaf, inter, root), id.getSigningCertChain());
		KeyStore ks = ((IdentityBase) id).getKeyStore();
		assertArrayEquals(leafKp.getPrivate().getEncoded(), ks.getKey("key", PW).getEncoded());
		assertEquals(3, ks.getCertificateChain("key").length);
		// The built key store works with the default KMF algorithm the host set, giving one key
		// manager.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, id.getPassword());
		assertEquals(1, kmf.getKeyManagers().length);
	}

	@Test
	void trustedCerts() throws Exception {
		// days -1 makes this certificate already expired; it is issued by inter.
		X509Certificate old = cert("CN=old,O=acme", leafKp.getPublic(), "CN=inter,O=acme", interKp.getPrivate(), LEAF, -1);
		TrustedCerts tc = v.allocateTrustedCerts();
		// Two concatenated PEM blocks parse as two certificates.
		tc.init(in((pem("CERTIFICATE", root.getEncoded()) + pem("CERTIFICATE", inter.getEncoded())).getBytes()), "PEM");
		assertEquals(2, tc.getCertificateList().length);
		tc.addCertificate(CertFactory.createCert(old));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		tc.toPKCS7(o);
		TrustedCerts back = v.allocateTrustedCerts();
		back.init(in(o.toByteArray()), "PKCS7");
		assertEquals(3, back.getCertificateList().length);
		// Lookup takes the DN with O first; old is in the list but still yields null, as does an
		// unknown name.
		assertEquals(CertFactory.createCert(inter), back.getUserCertificate("O=acme,CN=inter"));
		assertNull(back.getUserCertificate("O=acme,CN=old"));
		assertNull(back.getUserCertificate("CN=none"));
		o.reset();
		back.write(o, "PkiPath");
		// The PkiPath output parses with the JCA CertificateFactory and keeps all three
		// certificates.
		assertEquals(3, CertificateFactory.getInstance("X.509").generateCertPath(in(o.toByteArray()), "PkiPath").getCertificates().size());
		TrustedCerts added = v.allocateTrustedCerts();
		added.addCertificate(CertFactory.createCert(old));
		o.reset();
		added.toPKCS7(o);
		// A list filled only through addCertificate, without init, still serialises to PKCS7.
		assertEquals(1, CertificateFactory.getInstance("X.509").generateCertPath(in(o.toByteArray()), "PKCS7").getCertificates().size());
	}

	/**
	 * String.valueOf guards a null message so a wrong result shows as a failed assertion, not a
	 * NullPointerException.
	 */
	static void rejects(X509Verifier ver, String why, X509Certificate... chain) throws Exception {
		Cert[] c = certs(chain);
		AXSecurityException e = assertThrows(AXSecurityException.class, () -> ver.verifyChain(c));
		assertTrue(String.valueOf(e.getMessage()).contains(why), e.getMessage());
	}

	@Test
	void chainVerification() throws Exception {
		X509Verifier ver = v.getX509Verifier();
		// Chain order is leaf first, root last.
		ver.verifyChain(certs(leaf, inter, root));
		// Skipping inter leaves leaf's issuer DN unmatched by the next certificate.
		rejects(ver, "issuer DN", leaf, root);
		// A chain whose last certificate is not self-signed is refused.
		rejects(ver, "self-signed", leaf, inter);
		KeyPair k = keyPair();
		X509Certificate nonCa = cert("CN=nonca", k.getPublic(), "CN=root,O=acme", rootKp.getPrivate(), LEAF, 10);
		// nonCa is built as LEAF with no basic constraints, so a certificate issued under it fails
		// as "not a CA".
		rejects(ver, "not a CA", cert("CN=l", leafKp.getPublic(), "CN=nonca", k.getPrivate(), LEAF, 10), nonCa, root);
		// root0 has path length 0, which allows no CA below it, so the chain through inter0 breaks
		// basic constraints.
		X509Certificate root0 = cert("CN=r0", rootKp.getPublic(), "CN=r0", rootKp.getPrivate(), 0, 10);
		X509Certificate inter0 = cert("CN=i0", interKp.getPublic(), "CN=r0", rootKp.getPrivate(), CA, 10);
		rejects(ver, "basic constraints", cert("CN=l", leafKp.getPublic(), "CN=i0", interKp.getPrivate(), LEAF, 10), inter0, root0);
		// Names are correct but the signing key is unrelated, so only the signature check catches
		// it.
		rejects(ver, "Signature", cert("CN=leaf,O=acme", leafKp.getPublic(), "CN=inter,O=acme", k.getPrivate(), LEAF, 10), inter, root);
		X509Certificate old = cert("CN=old", leafKp.getPublic(), "CN=inter,O=acme", interKp.getPrivate(), LEAF, -1);
		rejects(ver, "Expired", old, inter, root);
		// The setting persists on this verifier and skips the date check, so the expired chain
		// then verifies.
		ver.setIgnoreValidity(true);
		ver.verifyChain(certs(old, inter, root));
	}

	@Test
	void shroudedKey() throws Exception {
		ShroudedPK sp = PKFactory.createShroudedPK(PKFactory.createPK(leafKp.getPrivate()), PW, 2);
		byte[] der = sp.getBytes();
		// The shrouded key is a PKCS#8 EncryptedPrivateKeyInfo using PBES2.
		assertEquals(PKCSObjectIdentifiers.id_PBES2, new PKCS8EncryptedPrivateKeyInfo(der).getEncryptionAlgorithm().getAlgorithm());
		// init accepts raw DER and PEM labelled ENCRYPTED PRIVATE KEY alike.
		for (byte[] b : new byte[][] { der, pem("ENCRYPTED PRIVATE KEY", der).getBytes() }) {
			ShroudedPK s = v.allocateShroudedPK();
			s.init(in(b));
			assertArrayEquals(leafKp.getPrivate().getEncoded(), s.getPrivateKey(PW).getPrivateKey().getEncoded());
		}
		assertThrows(AXSecurityException.class, () -> sp.getPrivateKey("bad".toCharArray()));
		ShroudedPK copy = v.allocateShroudedPK();
		// Initialising from another ShroudedPK object yields identical bytes.
		copy.init((Object) sp);
		assertArrayEquals(der, copy.getBytes());
	}

	@Test
	void protectedBytesAndStrings() throws Exception {
		// Covers sensitivity modes 0, 1 and 2.
		for (int mode = 0; mode < 3; mode++) {
			byte[] data = "secret".getBytes(), given = data.clone();
			EncryptedByteArray e = v.allocateEncryptedByteArray();
			e.init(given, mode);
			// init zeroes the caller's array after taking it, so the six bytes of "secret" are all
			// zero afterwards.
			assertArrayEquals(new byte[6], given);
			assertEquals(mode, e.getSensitivity());
			assertArrayEquals(data, e.getByteArray());
			EncryptedByteArray c = (EncryptedByteArray) e.clone();
			// A clone is equal and decrypts to the same data.
			assertEquals(e, c);
			assertArrayEquals(data, c.getByteArray());
		}
		EncryptedStringBufferImpl sb = (EncryptedStringBufferImpl) v.allocateEncryptedStringBuffer();
		// A fresh buffer has no contents, and its clone still compares equal.
		assertNull(sb.getEncryptedContents());
		assertEquals(sb, sb.clone());
		// The buffer creates pieces as EncryptedByteArrayImpl with the given sensitivity.
		EncryptedByteArray piece = sb.createEncryptedByteArray("x".getBytes(), 2);
		assertTrue(piece instanceof EncryptedByteArrayImpl);
		assertEquals(2, piece.getSensitivity());
		assertArrayEquals("x".getBytes(), piece.getByteArray());
	}

	@Test
	void legacyCrypto() throws Exception {
		// Non-ASCII characters check that the char-to-byte conversion round-trips beyond ASCII.
		char[] text = "p\u00e4ssw\u00f6rd \u20ac!".toCharArray();
		CryptoVendor bc = CryptoVendor.getInstance();
		assertTrue(bc instanceof CryptoVendorImpl_bcfips);
		// Slot index is the algorithm number 0 to 4; generateKey(2) is refused, so slot 2 holds
		// the UTF-16BE bytes of a string, and slots 3 and 4 both use generateKey(3).
		byte[][] keys = { Crypto.generateKey(0), Crypto.generateKey(1), "pbe".getBytes(StandardCharsets.UTF_16BE), Crypto.generateKey(3), Crypto.generateKey(3) };
		assertThrows(AXSecurityException.class, () -> Crypto.generateKey(2));
		CryptoVendor j2se = new CryptoVendorImpl_j2se();
		// Each ciphertext must decrypt under both vendors, in both directions.
		for (int a = 0; a < 5; a++) {
			byte[] enc = bc.encrypt(text, a, keys[a]);
			assertArrayEquals(text, bc.decrypt(enc, a, keys[a]));
			assertArrayEquals(text, j2se.decrypt(enc, a, keys[a]));
			assertArrayEquals(text, bc.decrypt(j2se.encrypt(text, a, keys[a]), a, keys[a]));
		}
		// For algorithm 1 both vendors produce byte-identical ciphertext for the same key and
		// text.
		assertArrayEquals(j2se.encrypt(text, 1, keys[1]), bc.encrypt(text, 1, keys[1]));
		byte[] k1 = new byte[8], k2 = new byte[8];
		k2[0] = 2;
		// Decrypting under a key that differs in one byte throws rather than returning text, and
		// algorithm 5 is out of range.
		assertThrows(AXSecurityException.class, () -> bc.decrypt(bc.encrypt(text, 1, k1), 1, k2));
		assertThrows(AXSecurityException.class, () -> bc.encrypt(text, 5, k1));
	}
}
