package com.tibco.security;

/**
 * Settings of certificate chain verification.
 */
public class CertChainVerifier {

	/** Check peers' certificates against their CRLs; set by the system property below. */
	public static final boolean CHECK_REVOCATION = Boolean.getBoolean("com.tibco.security.checkRevocation");

	private CertChainVerifier() {
	}
}
