/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.GeneralNames, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.x509;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.GeneralName;

/** A list of general names. */
public class GeneralNames {

	private final List<GeneralName> names = new ArrayList<>();

	public GeneralNames() {
	}

	public GeneralNames add(RFC822Name name) {
		names.add(name.name);
		return this;
	}

	org.bouncycastle.asn1.x509.GeneralNames toGeneralNames() {
		return new org.bouncycastle.asn1.x509.GeneralNames(names.toArray(new GeneralName[0]));
	}
}
