/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.Extensions, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public class Extensions extends ASN1Object {

	private final ASN1Primitive seq;

	/** extensions holds Extension objects. */
	public Extensions(List<?> extensions) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (Object e : extensions) {
			v.add((Extension) e);
		}
		seq = new DERSequence(v);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return seq;
	}
}
