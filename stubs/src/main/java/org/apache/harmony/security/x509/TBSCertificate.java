/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.TBSCertificate, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import java.math.BigInteger;

import org.apache.harmony.security.x501.Name;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class TBSCertificate extends ASN1Object {

	private final ASN1Primitive seq;

	/** version is the encoded value (2 for v3); the unique IDs and extensions may be null. */
	public TBSCertificate(int version, BigInteger serialNumber, AlgorithmIdentifier signature, Name issuer, Validity validity, Name subject,
			SubjectPublicKeyInfo subjectPublicKeyInfo, boolean[] issuerUniqueID, boolean[] subjectUniqueID, Extensions extensions) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (version != 0) {
			v.add(new DERTaggedObject(true, 0, new ASN1Integer(version))); // DER leaves out the default v1
		}
		v.add(new ASN1Integer(serialNumber));
		v.add(signature);
		v.add(issuer);
		v.add(validity);
		v.add(subject);
		v.add(subjectPublicKeyInfo);
		if (issuerUniqueID != null) {
			v.add(new DERTaggedObject(false, 1, bits(issuerUniqueID)));
		}
		if (subjectUniqueID != null) {
			v.add(new DERTaggedObject(false, 2, bits(subjectUniqueID)));
		}
		if (extensions != null) {
			v.add(new DERTaggedObject(true, 3, extensions));
		}
		seq = new DERSequence(v);
	}

	private static DERBitString bits(boolean[] b) {
		byte[] data = new byte[(b.length + 7) / 8];
		for (int i = 0; i < b.length; i++) {
			if (b[i]) {
				data[i / 8] |= (byte) (0x80 >> (i % 8));
			}
		}
		return new DERBitString(data, data.length * 8 - b.length);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return seq;
	}
}
