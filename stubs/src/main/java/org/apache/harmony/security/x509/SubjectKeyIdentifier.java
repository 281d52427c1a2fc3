/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.SubjectKeyIdentifier, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public class SubjectKeyIdentifier extends ASN1Object {

	private final byte[] keyIdentifier;

	public SubjectKeyIdentifier(byte[] keyIdentifier) {
		this.keyIdentifier = keyIdentifier.clone();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return new DEROctetString(keyIdentifier);
	}
}
