/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.CertificateValidity, written from its callers in this project.
 */
package com.ibm.security.x509;

import java.util.Date;

/** Holds the validity period of a certificate being built. */
public class CertificateValidity {

	final Date notBefore;
	final Date notAfter;

	public CertificateValidity(Date notBefore, Date notAfter) {
		this.notBefore = notBefore;
		this.notAfter = notAfter;
	}
}
