package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.X509Verifier;

import java.security.cert.X509Certificate;

/**
 * Implementation class for X509Verifier using BCFIPS libraries
 * 
 */
public class ChainVerifierImpl
	extends X509Verifier
{
	private boolean ignoreValidity = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.X509Verifier#verifyChain(com.tibco.security.Cert[])
	 */
	public void verifyChain(Cert[] chain)
		throws AXSecurityException
	{
		try {
			for (int b = 0; b < chain.length - 1; b++) {
				X509Certificate cert = chain[b].getCertificate();

				if (!ignoreValidity) {
					cert.checkValidity();
				}

				// verify that we can use this as a chain certificate (bit 5 is keyCertSign)
				boolean[] keyUse = chain[b + 1].getCertificate().getKeyUsage();
				if (keyUse != null && !keyUse[5]) {
					throw new AXSecurityException("CA or intermediate certificate lacks keyCertSign KeyUsage");
				}

				// check the Issuer DN of this cert matches the Subject DN of
				// the
				// cert which is above it
				if (!cert.getIssuerDN().equals(chain[b + 1].getSubjectDN())) {
					throw new AXSecurityException("invalid chain: issuer DN of certificate at position " + b
							+ " does not match subject DN of following certificate");
				}
				// check the signature against the issuer's public key
				cert.verify(chain[b + 1].getCertificate().getPublicKey());

				// Check that the recursion limit is not being violated. We
				// start
				// counting at 0, so we can use the index directly as a limit
				int pathLenConstraint = chain[b + 1].getCertificate().getBasicConstraints();
				if (pathLenConstraint < 0 && b + 1 < chain.length - 1) {
					// an intermediate issuer must be marked as a CA
					throw new AXSecurityException("intermediate certificate at position " + (b + 1)
							+ " is not a CA certificate");
				}
				if (pathLenConstraint >= 0) {
					/*
					 * -1 means it's a cert, not a CA; >= 0 means the remainder
					 * of the chain must be no longer than this
					 */
					if (b > pathLenConstraint) { throw new AXSecurityException(
							"chain violates basic constraints limit"); }
				}
			}
			// if we get to this point without an exception, then we can verify
			// that this
			// certificate chain is truly valid. We also need to check that the
			// last
			// element in the chain is a self-signed certificate.
			X509Certificate topCert = chain[chain.length - 1].getCertificate();
			if (!topCert.getIssuerDN().equals(topCert.getSubjectDN())) { throw new AXSecurityException(
					"chain does not terminate in a self-signed certificate"); }
			if (!ignoreValidity) {
				topCert.checkValidity();
			}
		} catch (Exception e) {
			if (e instanceof AXSecurityException) {
				throw (AXSecurityException) e;
			}
			throw new AXSecurityException(e);
		}
	}

	public void setIgnoreValidity(boolean ignore)
	{
		ignoreValidity = ignore;
	}

	public boolean isIgnoreValidity()
	{
		return ignoreValidity;
	}
}
