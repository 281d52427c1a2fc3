package com.tibco.security;

import com.tibco.security.impl.OoOO.SecurityVendor;

/**
 * Makes Cert objects of the vendor in use.
 */
public class CertFactory {

	private CertFactory() {
	}

	/**
	 * @param cert an X509Certificate, or another certificate object the vendor knows
	 */
	public static Cert createCert(Object cert) throws AXSecurityException {
		Cert c = SecurityVendor.getInstance().allocateCert();
		c.init(cert);
		return c;
	}
}
