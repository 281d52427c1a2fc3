/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.Extension, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class Extension extends ASN1Object {

	private final ASN1Primitive seq;

	/** extnValue is any of the value classes here (KeyUsage, BasicConstraints, AlternativeName, ...). */
	public Extension(String oid, boolean critical, ASN1Encodable extnValue) throws IOException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1ObjectIdentifier(oid));
		if (critical) {
			v.add(ASN1Boolean.TRUE); // DER leaves out the default FALSE
		}
		v.add(new DEROctetString(extnValue.toASN1Primitive().getEncoded(ASN1Encoding.DER)));
		seq = new DERSequence(v);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return seq;
	}
}
