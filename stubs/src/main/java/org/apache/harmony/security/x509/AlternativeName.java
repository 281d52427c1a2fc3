/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.AlternativeName, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public class AlternativeName extends ASN1Object {

	private final GeneralNames names;

	/** subject tells a subjectAltName from an issuerAltName; both encode as the GeneralNames alone. */
	public AlternativeName(boolean subject, GeneralNames names) {
		this.names = names;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return names.toASN1Primitive();
	}
}
