/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.CertificateAlgorithmId, written from its callers in this project.
 */
package com.ibm.security.x509;

/** Holds the signature algorithm of a certificate being built. */
public class CertificateAlgorithmId {

	final AlgorithmId algId;

	public CertificateAlgorithmId(AlgorithmId algId) {
		this.algId = algId;
	}
}
