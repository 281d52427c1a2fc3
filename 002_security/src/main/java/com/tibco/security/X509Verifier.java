package com.tibco.security;

/**
 * Verifies a certificate chain.
 */
public abstract class X509Verifier {

	/**
	 * @param chain the end-entity certificate first, each next one the issuer of the one before
	 */
	public abstract void verifyChain(Cert[] chain) throws AXSecurityException;

	public abstract void setIgnoreValidity(boolean ignore);

	public abstract boolean isIgnoreValidity();
}
