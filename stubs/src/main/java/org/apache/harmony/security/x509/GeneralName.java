/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.GeneralName, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public class GeneralName extends ASN1Object {

	private final org.bouncycastle.asn1.x509.GeneralName name;

	/** tag is the GeneralName choice, e.g. 1 rfc822Name, 2 dNSName, 6 URI, 7 iPAddress. */
	public GeneralName(int tag, String value) throws IOException {
		try {
			name = new org.bouncycastle.asn1.x509.GeneralName(tag, value);
		}
		catch (IllegalArgumentException e) {
			throw new IOException("bad general name " + tag + ": " + value, e);
		}
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return name.toASN1Primitive();
	}
}
