/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.GeneralNames, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public class GeneralNames extends ASN1Object {

	private final ASN1EncodableVector names = new ASN1EncodableVector();

	public GeneralNames() {
	}

	public void addName(GeneralName name) {
		names.add(name);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return new DERSequence(names);
	}
}
