package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A set of trusted certificates.
 */
public interface TrustedCerts extends Serializable {

	void init(Cert[] certificates) throws AXSecurityException;

	/** Reads certificates in the given format (PEM/DER certificates, PKCS7). */
	void init(InputStream inputStream, String type) throws IOException, AXSecurityException;

	void addCertificate(Cert cert) throws AXSecurityException;

	Cert[] getCertificateList();

	/** The certificate whose subject DN is the given name, or null. */
	Cert getUserCertificate(String name) throws AXSecurityException;

	void toPKCS7(OutputStream outputStream) throws IOException, AXSecurityException;

	void write(OutputStream outputStream, String type) throws IOException, AXSecurityException;

	void dispose();
}
