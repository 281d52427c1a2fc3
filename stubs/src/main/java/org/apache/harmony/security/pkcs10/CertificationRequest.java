/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.pkcs10.CertificationRequest, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.pkcs10;

import org.apache.harmony.security.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;

public class CertificationRequest extends ASN1Object {

	private final ASN1Primitive seq;

	public CertificationRequest(CertificationRequestInfo info, AlgorithmIdentifier algorithm, byte[] signature) {
		seq = new DERSequence(new ASN1Encodable[] { info, algorithm, new DERBitString(signature) });
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return seq;
	}
}
