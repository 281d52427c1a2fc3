/*
 * Tests the singleton CrlCache (add, lookup, delete, expiry at nextUpdate) and CRLVerifier
 * fetching a CRL from a certificate's distribution point over local HTTP. crl() builds a signed
 * CRL that revokes serial 42 and lazily creates one RSA key pair and signer, which later CRLs and
 * the fetch test's certificates reuse, so crl() must be called before kp or signer is read.
 * Because the cache is a singleton, entries persist between tests.
 */
package com.tibco.security.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.tibco.security.ssl.util.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.*;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class CrlTest {
	static final X500Name CA = new X500Name("CN=ca");
	static KeyPair kp;
	static ContentSigner signer;

	/**
	 * kp is null only on the first call; later calls reuse it, so every CRL and certificate here
	 * shares one issuer key.
	 */
	static X509CRL crl(long nextUpdateMs) throws Exception {
		if (kp == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			kp = g.generateKeyPair();
			signer = new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate());
		}
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(CA, now).setNextUpdate(new Date(now.getTime() + nextUpdateMs));
		b.addCRLEntry(BigInteger.valueOf(42), now, CRLReason.keyCompromise);
		// Reparsing the encoded CRL through CertificateFactory yields a standard X509CRL.
		return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(b.build(signer).getEncoded()));
	}

	@Test
	void cacheAddGetDeleteAndExpiry() throws Exception {
		CrlCache c = CrlCache.getInstance();
		// One CRL expires in an hour, the other in two seconds.
		X509CRL longLived = crl(3600000), shortLived = crl(2000);
		c.addCrl("a", longLived);
		c.addCrl("b", shortLived);
		assertSame(longLived, c.getCrl("a"));
		assertSame(shortLived, c.getCrl("b"));
		// Deleting by CRL object must also remove the entry stored under key "a".
		c.deleteX509Crl(longLived);
		assertNull(c.getCrl("a"));
		// Sleeps until 300 ms past nextUpdate, after which getCrl must treat the entry as expired
		// and return null.
		Thread.sleep(shortLived.getNextUpdate().getTime() - System.currentTimeMillis() + 300);
		assertNull(c.getCrl("b"));
	}

	@Test
	void crlFetchedFromDistributionPointAndCached() throws Exception {
		X509CRL crl = crl(3600000);
		AtomicInteger hits = new AtomicInteger();
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The hit counter shows whether a second lookup reached the server or came from the cache.
		hs.createContext("/ca.crl", ex -> { hits.incrementAndGet(); byte[] b; try { b = crl.getEncoded(); } catch (CRLException e) { throw new RuntimeException(e); }
			ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
		hs.start();
		try {
			String uri = "http://127.0.0.1:" + hs.getAddress().getPort() + "/ca.crl";
			// The ldap URI comes first and the http URI second; the test expects exactly one CRL,
			// the one served over http.
			GeneralNames names = new GeneralNames(new GeneralName[] { new GeneralName(GeneralName.uniformResourceIdentifier, "ldap://127.0.0.1/cn=ca"),
					new GeneralName(GeneralName.uniformResourceIdentifier, uri) });
			JcaX509v3CertificateBuilder cb = new JcaX509v3CertificateBuilder(CA, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), CA, kp.getPublic());
			cb.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(names), null, null) }));
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cb.build(signer).getEncoded()));
			// Two calls to getCrls; the second must come from the cache, which keeps hits at 1.
			for (int i = 0; i < 2; i++) {
				List<X509CRL> got = CRLVerifier.getCrls(cert);
				assertEquals(1, got.size());
				assertEquals(crl, got.get(0));
			}
			assertEquals(1, hits.get());
			// The cache key is the distribution-point URI.
			assertEquals(crl, CrlCache.getInstance().getCrl(uri));
			X509Certificate plain = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
					new JcaX509v3CertificateBuilder(CA, BigInteger.TWO, new Date(), new Date(System.currentTimeMillis() + 86400000L), CA, kp.getPublic()).build(signer).getEncoded()));
			// A certificate without a distribution-point extension yields an empty list, not an
			// error.
			assertTrue(CRLVerifier.getCrls(plain).isEmpty());
		} finally {
			hs.stop(0);
		}
	}
}
