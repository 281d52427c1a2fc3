/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.RFC822Name, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.x509.GeneralName;

/** An e-mail address as a general name. */
public class RFC822Name {

	final GeneralName name;

	public RFC822Name(String address) throws IOException {
		try {
			name = new GeneralName(GeneralName.rfc822Name, address);
		}
		catch (RuntimeException e) {
			throw new IOException("bad e-mail address: " + address, e);
		}
	}
}
