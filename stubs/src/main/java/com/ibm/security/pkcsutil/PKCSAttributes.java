/*
 * Stand-in for the IBM JDK's com.ibm.security.pkcsutil.PKCSAttributes, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.pkcsutil;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;

/** An empty attribute set. */
public class PKCSAttributes extends ASN1Object {

	public PKCSAttributes() {
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return new DERSet();
	}
}
