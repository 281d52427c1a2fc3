package com.tibco.security.ssl;

import com.tibco.security.TrustedCerts;

/**
 * Accepts peer chains that lead to the given trusted certificates. A client may add a custom
 * HostNameVerifier, run on the server's chain during the handshake.
 */
public class DefaultCertificateVerifier implements CertificateVerifier {
	private final TrustedCerts trustedCerts;
	private final HostNameVerifier hostNameVerifier;

	public DefaultCertificateVerifier(TrustedCerts trustedCerts) {
		this(trustedCerts, null);
	}

	public DefaultCertificateVerifier(TrustedCerts trustedCerts, HostNameVerifier hostNameVerifier) {
		this.trustedCerts = trustedCerts;
		this.hostNameVerifier = hostNameVerifier;
	}

	public TrustedCerts getTrustedCerts() {
		return trustedCerts;
	}

	public boolean hasCustomHostnameVerifier() {
		return hostNameVerifier != null;
	}

	public HostNameVerifier getHostNameVerifier() {
		return hostNameVerifier;
	}
}
