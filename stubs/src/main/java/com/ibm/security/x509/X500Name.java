/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.X500Name, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class X500Name extends ASN1Object {

	private final org.bouncycastle.asn1.x500.X500Name name;

	/** Null parts are left out; the DER order is C, ST, L, O, OU, CN, so the name prints CN first. */
	public X500Name(String commonName, String organizationUnit, String organizationName, String localityName,
			String stateName, String country) throws IOException {
		X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
		ASN1ObjectIdentifier[] oids = { BCStyle.C, BCStyle.ST, BCStyle.L, BCStyle.O, BCStyle.OU, BCStyle.CN };
		String[] values = { country, stateName, localityName, organizationName, organizationUnit, commonName };
		try {
			for (int i = 0; i < oids.length; i++) {
				if (values[i] != null) {
					b.addRDN(oids[i], values[i]);
				}
			}
		}
		catch (RuntimeException e) {
			throw new IOException("bad name part", e);
		}
		name = b.build();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return name.toASN1Primitive();
	}

	@Override
	public String toString() {
		return name.toString();
	}
}
