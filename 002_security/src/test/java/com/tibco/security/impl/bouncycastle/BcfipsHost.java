/*
 * Configures the JVM the way a BCFIPS host would before the security vendor starts. It installs
 * the FIPS provider first, swaps SunJSSE for BCJSSE at position 2 and sets the key manager
 * algorithm. It then writes a self-signed EC host key store and trust store to temporary BCFKS
 * files and publishes them through javax.net.ssl properties. keyPair and cert build the EC keys
 * and certificates the vendor tests use. start changes provider and system property state for the
 * whole JVM.
 */
package com.tibco.security.impl.bouncycastle;

import com.tibco.security.TIBCOSecurity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Plays the bcfips host: BCFIPS registered, BCJSSE the only TLS provider, KMF algorithm and javax.net.ssl stores set. */
public final class BcfipsHost {
	/**
	 * Password for both stores and the key entry; store also publishes it in the javax.net.ssl
	 * password properties.
	 */
	public static final char[] PW = "changeit".toCharArray();
	/**
	 * Negative sentinels for cert's ca argument, leaving every value from 0 up free to mean a path
	 * length.
	 */
	public static final int LEAF = -2, CA = -1;
	static Provider jsse;
	private static long serial = 1;

	public static void start() throws Exception {
		// Position 1 makes BCFIPS the first provider consulted.
		Security.insertProviderAt(new BouncyCastleFipsProvider(), 1);
		// SunJSSE is removed before BCJSSE is inserted, leaving BCJSSE the only TLS provider.
		Security.removeProvider("SunJSSE");
		Security.insertProviderAt(jsse = new BouncyCastleJsseProvider(), 2);
		Security.setProperty("ssl.KeyManagerFactory.algorithm", "X.509");
		KeyPair kp = keyPair();
		// Self-signed: subject and issuer match and the cert is signed by its own key; days 10
		// gives validity from now to ten days ahead.
		X509Certificate c = cert("CN=host", kp.getPublic(), "CN=host", kp.getPrivate(), LEAF, 10);
		KeyStore ks = KeyStore.getInstance("BCFKS", "BCFIPS");
		// load(null, null) creates an empty store, which KeyStore requires before entries can be
		// set.
		ks.load(null, null);
		ks.setKeyEntry("host", kp.getPrivate(), PW, new X509Certificate[] { c });
		store("keyStore", ks);
		ks = KeyStore.getInstance("BCFKS", "BCFIPS");
		ks.load(null, null);
		// The trust store holds only the host certificate, so the host trusts itself.
		ks.setCertificateEntry("host", c);
		store("trustStore", ks);
		// The vendor property is set last, after the stores exist, so a vendor created afterwards
		// sees the full host setup.
		System.setProperty(TIBCOSecurity.VENDOR_PROPERTY, "bcfips");
	}

	/**
	 * Writes the store to a temporary file removed at JVM exit and sets four properties from the
	 * name; for example "keyStore" gives javax.net.ssl.keyStore, keyStoreType=BCFKS,
	 * keyStoreProvider=BCFIPS and keyStorePassword.
	 */
	private static void store(String name, KeyStore ks) throws Exception {
		File f = File.createTempFile("host", ".bcfks");
		f.deleteOnExit();
		try (OutputStream o = new FileOutputStream(f)) {
			ks.store(o, PW);
		}
		String p = "javax.net.ssl." + name;
		System.setProperty(p, f.getPath());
		System.setProperty(p + "Type", "BCFKS");
		System.setProperty(p + "Provider", "BCFIPS");
		System.setProperty(p + "Password", new String(PW));
	}

	/**
	 * 256-bit EC keys from BCFIPS, the key type cert signs with.
	 */
	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BCFIPS");
		g.initialize(256);
		return g.generateKeyPair();
	}

	/** ca: LEAF (no extensions), CA, or a CA path length; valid from now + days - 10 to now + days. */
	public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer, int ca, int days)
			throws Exception {
		// Worked example: days -1 gives validity from now minus 11 days to now minus 1 day, an
		// already expired certificate.
		long now = System.currentTimeMillis(), day = 86400000L;
		// Serials come from a counter shared by all calls, so certificates built in one JVM get
		// distinct serials.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial++),
				new Date(now + (days - 10) * day), new Date(now + days * day), new X500Name(subject), key);
		// Both extensions are marked critical, and key usage is limited to certificate and CRL
		// signing; LEAF skips them entirely.
		if (ca > LEAF) {
			b.addExtension(Extension.basicConstraints, true, ca == CA ? new BasicConstraints(true) : new BasicConstraints(ca));
			b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		}
		// Signing uses SHA256withECDSA, so the signer must be an EC private key.
		return new JcaX509CertificateConverter().setProvider("BCFIPS")
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider("BCFIPS").build(signer)));
	}
}
