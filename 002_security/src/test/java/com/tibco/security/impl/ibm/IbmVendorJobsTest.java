package com.tibco.security.impl.ibm;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.crypto.provider.IBMJCE;
import com.ibm.security.x509.*;
import com.tibco.security.*;
import com.tibco.security.impl.OoOO.ooOO;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.junit.jupiter.api.Test;

class IbmVendorJobsTest {
	static final Provider IBM = new IBMJCE();
	static final char[] PW = "pw".toCharArray();
	static final DN DN1 = new DN("EMAILADDRESS=a@acme.com,CN=host,OU=dev,O=acme,L=Paris,ST=IDF,C=US");
	static final String SUBJ = "CN=host,OU=dev,O=acme,L=Paris,ST=IDF,C=US";
	static final long DAY = 86400000L;
	static final java.util.Map<String, Integer> SIZE = java.util.Map.of("RSA", 2048, "DSA", 1024, "EC", 256);
	static {
		Security.insertProviderAt(IBM, 1);
		System.setProperty(TIBCOSecurity.VENDOR_PROPERTY, "ibm");
	}

	static X509Certificate parse(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	@Test
	void startFindsRegisteredProvider() {
		int n = Security.getProviders().length;
		assertSame(IBM, ooOO.getInstance().getProvider());
		assertSame(IBM, TIBCOSecurity.getSecureRandom().getProvider());
		assertEquals(n, Security.getProviders().length);
	}

	@Test
	void csrAndSelfSignedCert() throws Exception {
		for (String alg : new String[] { "RSA", "DSA", "EC" }) {
			CSR csr = CSR.getInstance();
			assertInstanceOf(CSRImpl.class, csr);
			CertificationRequest req = CertificationRequest.getInstance(csr.generateCSR(PW, SIZE.get(alg), alg, DN1));
			assertEquals(SUBJ, new javax.security.auth.x500.X500Principal(req.getCertificationRequestInfo().getSubject().getEncoded()).getName());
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
			assertEquals(3, x.getVersion());
			assertArrayEquals(new boolean[] { true, true, true, true, false, true, true, false, false }, x.getKeyUsage());
			assertTrue(x.getCriticalExtensionOIDs().contains("2.5.29.15"));
			assertArrayEquals(x.getPublicKey().getEncoded(),
					ASN1OctetString.getInstance(ASN1OctetString.getInstance(x.getExtensionValue("2.5.29.14")).getOctets()).getOctets());
			assertEquals(List.of(List.of(1, "a@acme.com")), List.copyOf(x.getSubjectAlternativeNames()));
			PrivateKey k = csr.getPrivateKey().getPrivateKey(PW).getPrivateKey();
			Signature s = Signature.getInstance(x.getSigAlgName());
			s.initSign(k);
			s.update(new byte[1]);
			v = Signature.getInstance(x.getSigAlgName());
			v.initVerify(x);
			v.update(new byte[1]);
			assertTrue(v.verify(s.sign()), "shrouded key matches the certificate");
		}
		assertThrows(AXSecurityException.class, () -> CSR.getInstance().generateCSR(PW, 512, "DH", DN1));
		Cert c = CSR.getInstance().generateSelfSignedCert(PW, 256, "EC", new DN("CN=x"), new Date(), new Date(), BigInteger.ONE);
		assertEquals("CN=x", c.getCertificate().getSubjectX500Principal().getName());
		assertNull(c.getCertificate().getSubjectAlternativeNames());
	}
}
