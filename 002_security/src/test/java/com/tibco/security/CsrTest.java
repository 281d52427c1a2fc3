/*
 * Tests CSR generation for RSA, DSA and EC keys. The request must carry the given subject and key,
 * and a signature that the generated public key verifies. A self-signed certificate from a fresh
 * CSR must carry the requested dates, serial, key usage, key identifier and e-mail alternative
 * name, and its private key must match it.
 */
package com.tibco.security;

import static com.tibco.security.Pki.PW;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CsrTest {

	@ParameterizedTest
	@CsvSource(delimiter = ';', value = { "RSA;2048;CN=Alice,O=Acme,EMAILADDRESS=alice@example.com", "DSA;2048;CN=Bob,OU=Dev,O=Acme,C=US", "EC;256;CN=Carol,O=Acme,EMAILADDRESS=carol@example.com" })
	void requestAndSelfSignedCert(String alg, int size, String dn) throws Exception {
		CSR csr = CSR.getInstance();
		CertificationRequest req = CertificationRequest.getInstance(csr.generateCSR(PW, size, alg, new DN(dn)));
		CertificationRequestInfo info = req.getCertificationRequestInfo();
		assertEquals(new X500Principal(dn), new X500Principal(info.getSubject().getEncoded()));
		assertArrayEquals(csr.getPublicKey().getEncoded(), info.getSubjectPublicKeyInfo().getEncoded());
		Signature s = Signature.getInstance(req.getSignatureAlgorithm().getAlgorithm().getId());
		s.initVerify(csr.getPublicKey());
		s.update(info.getEncoded());
		assertTrue(s.verify(req.getSignature().getOctets()));

		csr = CSR.getInstance();
		// Pki.day gives whole seconds, so these dates survive the certificate's encoding and
		// compare equal below.
		java.util.Date from = Pki.day(-1), to = Pki.day(9);
		Cert cert = csr.generateSelfSignedCert(PW, size, alg, new DN(dn), from, to, BigInteger.valueOf(77));
		X509Certificate x = cert.getCertificate();
		x.verify(csr.getPublicKey());
		assertEquals(new X500Principal(dn), x.getSubjectX500Principal());
		assertEquals(x.getSubjectX500Principal(), x.getIssuerX500Principal());
		assertEquals(from, x.getNotBefore());
		assertEquals(to, x.getNotAfter());
		assertEquals(BigInteger.valueOf(77), x.getSerialNumber());
		// In key-usage bit order, this means every usage except keyAgreement, encipherOnly and
		// decipherOnly.
		assertArrayEquals(new boolean[] { true, true, true, true, false, true, true, false, false }, x.getKeyUsage());
		byte[] ski = ASN1OctetString.getInstance(ASN1OctetString.getInstance(x.getExtensionValue("2.5.29.14")).getOctets()).getOctets();
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(SubjectPublicKeyInfo.getInstance(x.getPublicKey().getEncoded()).getPublicKeyData().getBytes()), ski);
		String mail = new DN(dn).getAttributeValue("EMAILADDRESS");
		// An EMAILADDRESS attribute must reappear as a single alternative name of type 1. Bob's DN
		// has none, so for that row no alternative names are expected at all.
		assertEquals(mail == null ? null : "[[1, " + mail + "]]", x.getSubjectAlternativeNames() == null ? null : x.getSubjectAlternativeNames().toString());

		s = Signature.getInstance(x.getSigAlgName());
		s.initSign(csr.getPrivateKey().getPrivateKey(PW).getPrivateKey());
		s.update((byte) 1);
		byte[] sig = s.sign();
		s.initVerify(x);
		s.update((byte) 1);
		assertTrue(s.verify(sig));
	}

	@Test
	void unknownKeyAlgorithmIsRefused() throws Exception {
		CSR csr = CSR.getInstance();
		DN dn = new DN("CN=X");
		assertThrows(AXSecurityException.class, () -> csr.generateCSR(PW, 1024, "XYZ", dn));
		assertThrows(AXSecurityException.class, () -> csr.generateCSR(PW, 255, "Ed25519", dn));
		// This is the key held before the failing call; a refused generateSelfSignedCert must
		// leave it in place.
		ShroudedPK last = csr.getPrivateKey();
		assertThrows(AXSecurityException.class, () -> csr.generateSelfSignedCert(PW, 255, "Ed25519", dn, Pki.day(0), Pki.day(1), BigInteger.ONE));
		assertSame(last, csr.getPrivateKey());
	}
}
