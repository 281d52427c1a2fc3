/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.SubjectAlternativeNameExtension, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.x509;

import java.io.IOException;

/** The subject alternative name extension (not critical). */
public class SubjectAlternativeNameExtension extends Extension {

	public static final String SUBJECT_NAME = "subject_name";

	private GeneralNames names = new GeneralNames();

	public SubjectAlternativeNameExtension() {
	}

	public void set(String name, Object value) throws IOException {
		if (!SUBJECT_NAME.equals(name) || !(value instanceof GeneralNames)) {
			throw new IOException("bad subject alternative name: " + name + "=" + value);
		}
		names = (GeneralNames) value;
	}

	@Override
	public String getName() {
		return "SubjectAlternativeName";
	}

	@Override
	org.bouncycastle.asn1.x509.Extension toExtension() throws IOException {
		return new org.bouncycastle.asn1.x509.Extension(org.bouncycastle.asn1.x509.Extension.subjectAlternativeName,
				false, names.toGeneralNames().getEncoded());
	}
}
