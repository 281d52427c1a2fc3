/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.pkcs10.CertificationRequestInfo, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.pkcs10;

import java.util.List;

import org.apache.harmony.security.x501.Name;
import org.apache.harmony.security.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;

public class CertificationRequestInfo extends ASN1Object {

	private final ASN1Primitive seq;

	/** attributes holds ASN1Encodable Attribute values, or is null for none ([0] is then empty). */
	public CertificationRequestInfo(int version, Name subject, SubjectPublicKeyInfo spki, List<?> attributes) {
		ASN1EncodableVector attrs = new ASN1EncodableVector();
		if (attributes != null) {
			for (Object a : attributes) {
				attrs.add((ASN1Encodable) a);
			}
		}
		seq = new DERSequence(new ASN1Encodable[] { new ASN1Integer(version), subject, spki, new DERTaggedObject(false, 0, new DERSet(attrs)) });
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return seq;
	}
}
