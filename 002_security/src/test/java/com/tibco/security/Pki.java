/*
 * Builds throwaway EC keys and certificates for the security tests. The three-certificate chain
 * lets a test break one link at a time.
 */
package com.tibco.security;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Test certificates: EC keys, certs signed with the JDK's providers through BC's builder. */
final class Pki {
	/**
	 * Shared password for the stores and keys in these tests.
	 */
	static final char[] PW = "secret".toCharArray();

	static KeyPair[] keys(int n) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		KeyPair[] k = new KeyPair[n];
		for (int i = 0; i < n; i++)
			k[i] = g.generateKeyPair();
		return k;
	}

	static Date day(int d) {
		// The time is cut to whole seconds, since certificate times hold no milliseconds. For
		// example, d=9 adds 9 × 86,400,000 = 777,600,000 ms.
		return new Date(System.currentTimeMillis() / 1000 * 1000 + d * 86_400_000L);
	}

	static Cert cert(String subject, String issuer, PublicKey pub, PrivateKey signer, boolean ca, int toDays) throws Exception {
		// notBefore is always two days back, so a toDays of -1 yields a certificate that is
		// already expired. The serial comes from System.nanoTime.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Principal(issuer), BigInteger.valueOf(System.nanoTime()),
				day(-2), day(toDays), new X500Principal(subject), pub);
		// CA certificates get a critical basic constraints extension with the CA flag set.
		if (ca)
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		return CertFactory.createCert(new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer))));
	}

	/** leaf, intermediate, root; k[i] is the key pair of the i-th. */
	static Cert[] chain(KeyPair[] k, int leafToDays) throws Exception {
		// The leaf is signed by k[1], the intermediate by k[2], and the root is self-signed by
		// k[2]; only the leaf's end date varies.
		return new Cert[] { cert("CN=Leaf,O=T", "CN=Inter,O=T", k[0].getPublic(), k[1].getPrivate(), false, leafToDays),
				cert("CN=Inter,O=T", "CN=Root,O=T", k[1].getPublic(), k[2].getPrivate(), true, 30),
				cert("CN=Root,O=T", "CN=Root,O=T", k[2].getPublic(), k[2].getPrivate(), true, 30) };
	}
}
