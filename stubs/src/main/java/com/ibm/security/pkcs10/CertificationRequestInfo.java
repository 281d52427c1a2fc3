/*
 * Stand-in for the IBM JDK's com.ibm.security.pkcs10.CertificationRequestInfo, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.pkcs10;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import com.ibm.security.pkcsutil.PKCSAttributes;
import com.ibm.security.x509.X500Name;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public class CertificationRequestInfo extends ASN1Object {

	final org.bouncycastle.asn1.pkcs.CertificationRequestInfo info;

	public CertificationRequestInfo(X500Name subject, PublicKey key, PKCSAttributes attributes) {
		this(new org.bouncycastle.asn1.pkcs.CertificationRequestInfo(
				org.bouncycastle.asn1.x500.X500Name.getInstance(subject),
				SubjectPublicKeyInfo.getInstance(key.getEncoded()), ASN1Set.getInstance(attributes)));
	}

	CertificationRequestInfo(org.bouncycastle.asn1.pkcs.CertificationRequestInfo info) {
		this.info = info;
	}

	/** The subject's public key, rebuilt by the JDK's KeyFactory for the key's algorithm. */
	public PublicKey getSubjectPublicKeyInfo() throws GeneralSecurityException, IOException {
		SubjectPublicKeyInfo spki = info.getSubjectPublicKeyInfo();
		ASN1ObjectIdentifier alg = spki.getAlgorithm().getAlgorithm();
		// The JDK knows the RSA and DSA key OIDs as aliases, but not the EC one.
		String name = alg.equals(X9ObjectIdentifiers.id_ecPublicKey) ? "EC" : alg.getId();
		return KeyFactory.getInstance(name).generatePublic(new X509EncodedKeySpec(spki.getEncoded()));
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return info.toASN1Primitive();
	}
}
