/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.SubjectKeyIdentifierExtension, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

/** The subject key identifier extension (not critical), holding the given identifier as it is. */
public class SubjectKeyIdentifierExtension extends Extension {

	private final byte[] keyId;

	public SubjectKeyIdentifierExtension(byte[] keyId) throws IOException {
		this.keyId = keyId.clone();
	}

	@Override
	public String getName() {
		return "SubjectKeyIdentifier";
	}

	@Override
	org.bouncycastle.asn1.x509.Extension toExtension() throws IOException {
		return new org.bouncycastle.asn1.x509.Extension(org.bouncycastle.asn1.x509.Extension.subjectKeyIdentifier,
				false, new SubjectKeyIdentifier(keyId).getEncoded());
	}
}
