/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.SubjectPublicKeyInfo, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public class SubjectPublicKeyInfo extends ASN1Object {

	/** Decoder for the DER encoding, as returned by PublicKey.getEncoded(). */
	public static final Decoder ASN1 = new Decoder();

	public static final class Decoder {
		private Decoder() {
		}

		public Object decode(byte[] der) throws IOException {
			try {
				return new SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(ASN1Primitive.fromByteArray(der)));
			}
			catch (IllegalArgumentException e) {
				throw new IOException("not a SubjectPublicKeyInfo", e);
			}
		}
	}

	private final org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info;

	private SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info) {
		this.info = info;
	}

	/** The contents of the subjectPublicKey BIT STRING. */
	public byte[] getSubjectPublicKey() {
		return info.getPublicKeyData().getBytes();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return info.toASN1Primitive();
	}
}
