/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.Extension, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.x509;

import java.io.IOException;

/** The base of the certificate extensions. */
public abstract class Extension {

	public abstract String getName();

	/** The extension as it goes into the certificate. */
	abstract org.bouncycastle.asn1.x509.Extension toExtension() throws IOException;
}
