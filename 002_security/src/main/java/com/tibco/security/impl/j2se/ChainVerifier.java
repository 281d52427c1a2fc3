package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.X509Verifier;

import java.security.cert.X509Certificate;

/**
 *  Chain verify.
 */
public class ChainVerifier extends X509Verifier {
	private boolean ignoreValidity = false;
	public ChainVerifier() {
	}

	/**
	 * chain[0] must be the end entity, and each following entry is the issuer of the one before
	 * it. An empty array fails on the last-element access and is wrapped. A single certificate
	 * gets only the self-signed and validity checks.
	 */
	public void verifyChain(Cert[] chain) throws AXSecurityException {
		try {
			// Iterate to check path, starting at the end-entity certificate.
			for (int i = 0; i < chain.length - 1; i++) {
				X509Certificate orgCert = chain[i].getCertificate();
				// check whether certificate is within validity date.
				if (!ignoreValidity)
					orgCert.checkValidity();

				// Check for x509 compliance of certificates signed by CA.
				X509Certificate issuer = chain[i+1].getCertificate();
				boolean[] keyUsage = issuer.getKeyUsage();
				if (keyUsage != null) {
					// A certificate without the KeyUsage extension returns null and passes this
					// check.
					if (!keyUsage[5]) // 5 (keyCertSign)
						throw new AXSecurityException("CA or intermediate certificate lacks keyCertSign KeyUsage");
				}

				if (!orgCert.getIssuerDN().equals(chain[i+1].getSubjectDN()) ) {
					 throw new AXSecurityException("invalid chain: issuer DN of certificate at position " + i + " does not match subject DN of following certificate");
				
				}
				// The signature is verified only after the DN match, so a mismatched pair never
				// reaches verify.
				orgCert.verify(chain[i + 1].getCertificate().getPublicKey());
				int bc = chain[i + 1].getCertificate().getBasicConstraints();
				// bc is -1 for a non-CA issuer, which only the self-signed anchor at the end may be.
				if (bc < 0 && i + 1 < chain.length - 1)
					throw new AXSecurityException("intermediate certificate at position " + (i + 1) + " is not a CA certificate");
				// Example: an issuer at index 2 with pathLen 0 fails when i is 1, because one CA
				// certificate lies below it.
				if (bc >= 0 && i > bc)
					throw new AXSecurityException("chain violates basic constraints limit");
			}

			// at last, check the trust anchor is a self signed cert and is valid.
			X509Certificate cert = chain[chain.length - 1].getCertificate();
			// The anchor is accepted when its issuer and subject DNs are equal. Its own signature
			// is not verified.
			if (!cert.getIssuerDN().equals(cert.getSubjectDN() ))
				throw new AXSecurityException("chain does not terminate in a self-signed certificate");

			// check whether certificate is within validity date.
			if (!ignoreValidity)
				cert.checkValidity();
		}
		catch (Exception e) {
			// Exceptions this code throws pass through unchanged. Others, such as expiry or
			// signature failures, are wrapped.
			if (e instanceof AXSecurityException)
				throw (AXSecurityException) e;
			else
				throw new AXSecurityException(e);
		}

		return;
	}

	/* (non-Javadoc)
	 * @see com.tibco.security.X509Verifier#setIgnoreValidity(boolean)
	 */
	@Override
	public void setIgnoreValidity(boolean b) {
		ignoreValidity = b;
	}

	/* (non-Javadoc)
	 * @see com.tibco.security.X509Verifier#isIgnoreValidity()
	 */
	@Override
	public boolean isIgnoreValidity() {
		return ignoreValidity;
	}

}
