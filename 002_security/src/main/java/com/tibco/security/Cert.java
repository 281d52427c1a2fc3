package com.tibco.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.Principal;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate, as held by the vendor in use.
 * Instances come from {@link CertFactory} or the vendor's allocateCert().
 */
public interface Cert extends Serializable {

	/** Reads a DER or PEM encoded certificate. */
	void init(InputStream encodedCert) throws IOException, AXSecurityException;

	void init(X509Certificate cert) throws AXSecurityException;

	/** Takes a certificate object of a type the vendor knows. */
	void init(Object cert) throws AXSecurityException;

	X509Certificate getCertificate() throws AXSecurityException;

	Object getContents() throws AXSecurityException;

	Principal getSubjectDN();

	Principal getIssuerDN();

	byte[] getFingerprint();

	/** The value of the first relative name of the given type in the subject, such as "CN". */
	String getRDNFromSubject(String token) throws AXSecurityException;

	byte[] getEncoded() throws AXSecurityException;
}
