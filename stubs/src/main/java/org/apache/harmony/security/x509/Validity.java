/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.Validity, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.Time;

public class Validity extends ASN1Object {

	private final ASN1Primitive seq;

	/** Each date becomes UTCTime up to 2049 and GeneralizedTime after, as RFC 5280 asks. */
	public Validity(Date notBefore, Date notAfter) {
		seq = new DERSequence(new ASN1Encodable[] { new Time(notBefore), new Time(notAfter) });
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return seq;
	}
}
