/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.Certificate, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

public class Certificate extends ASN1Object {

	private final ASN1Primitive seq;

	public Certificate(TBSCertificate tbsCertificate, AlgorithmIdentifier signatureAlgorithm, byte[] signatureValue) {
		seq = new DERSequence(new ASN1Encodable[] { tbsCertificate, signatureAlgorithm, new DERBitString(signatureValue) });
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return seq;
	}
}
