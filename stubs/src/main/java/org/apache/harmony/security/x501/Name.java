/*
 * Stand-in for Apache Harmony's org.apache.harmony.security.x501.Name, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package org.apache.harmony.security.x501;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class Name extends ASN1Object {

	private final X500Name name;

	/**
	 * Parses an RFC 2253 string (most specific RDN first). BCStyle also knows EMAILADDRESS and E
	 * (1.2.840.113549.1.9.1). The RDNs are reversed so that the DER sequence ends with the first.
	 */
	public Name(String dn) throws IOException {
		try {
			RDN[] rdns = BCStyle.INSTANCE.fromString(dn);
			RDN[] der = new RDN[rdns.length];
			for (int i = 0; i < rdns.length; i++) {
				der[i] = rdns[rdns.length - 1 - i];
			}
			name = new X500Name(BCStyle.INSTANCE, der);
		}
		catch (RuntimeException e) {
			throw new IOException("cannot parse DN: " + dn, e);
		}
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return name.toASN1Primitive();
	}
}
