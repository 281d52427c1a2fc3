/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x509.KeyUsage, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x509;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public class KeyUsage extends ASN1Object {

	private final org.bouncycastle.asn1.x509.KeyUsage usage;

	/** usages[i] is named bit i (0 digitalSignature ... 8 decipherOnly); DER drops trailing zero bits. */
	public KeyUsage(boolean[] usages) {
		int bits = 0;
		for (int i = 0; i < usages.length && i < 9; i++) {
			if (usages[i]) {
				bits |= i < 8 ? 1 << (7 - i) : 1 << 15;
			}
		}
		usage = new org.bouncycastle.asn1.x509.KeyUsage(bits);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return usage.toASN1Primitive();
	}
}
