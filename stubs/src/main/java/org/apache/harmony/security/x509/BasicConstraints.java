/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.BasicConstraints, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public class BasicConstraints extends ASN1Object {

	private final ASN1Primitive value;

	/** der is the DER encoding of the BasicConstraints SEQUENCE, e.g. 30 00. */
	public BasicConstraints(byte[] der) throws IOException {
		value = ASN1Primitive.fromByteArray(der);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return value;
	}
}
