package com.tibco.security.ssl;

import com.tibco.security.TrustedCerts;

/**
 * Decides which peer certificates an SSL endpoint accepts: those that chain to its trusted
 * certificates.
 */
public interface CertificateVerifier {
	/** The certificates a peer chain must lead to; may be null. */
	TrustedCerts getTrustedCerts();
}
