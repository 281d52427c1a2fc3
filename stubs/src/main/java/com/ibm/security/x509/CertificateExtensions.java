/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.CertificateExtensions, written from its callers in this project.
 * The DER work is done with BouncyCastle's ASN.1 classes (org.bouncycastle.asn1.*, from bc-fips).
 */
package com.ibm.security.x509;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.Extensions;

/** The extensions of a certificate being built, by name, in the order they were set. */
public class CertificateExtensions {

	private final Map<String, Extension> map = new LinkedHashMap<>();

	public CertificateExtensions() {
	}

	public void set(String name, Object ext) throws IOException {
		if (!(ext instanceof Extension)) {
			throw new IOException("not an extension: " + ext);
		}
		map.put(name, (Extension) ext);
	}

	Extensions toExtensions() throws IOException {
		org.bouncycastle.asn1.x509.Extension[] exts = new org.bouncycastle.asn1.x509.Extension[map.size()];
		int i = 0;
		for (Extension e : map.values()) {
			exts[i++] = e.toExtension();
		}
		return new Extensions(exts);
	}
}
