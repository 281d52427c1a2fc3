package com.tibco.security.ssl.Object;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.impl.OoOO.IdentityBase;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.SSLFactory_bcfips;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.O0OO.JsseSSLServerFactory;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Server socket factory of the bcfips vendor. Sockets, accept, SSLInfo, protocol and cipher-level
 * settings are those of JsseSSLServerFactory; only the context differs: "TLS", keys from the
 * identity's key store, trust from TrustManagers. The inherited cipher levels read the
 * SSLFactory_jsse lists, which CipherSuiteIds fills with the same ids as the SSLFactory_bcfips ones.
 */
public class BcfipsSSLServerFactory extends JsseSSLServerFactory {

	/**
	 * Must run before any createServerSocket call. A null cipher list means the suites of 128 bits
	 * and above. Server protocols the provider does not support (BCJSSE has no SSLv2Hello) are left
	 * out. The trace stream is not used.
	 */
	public void init(Identity inIdentity, CertificateVerifier verifier, boolean requireClientAuth, int[] enabledCipherSuites, PrintStream trace)
			throws AXSecurityException {
		identity = inIdentity;
		needClientAuth = requireClientAuth;
		if (enabledCipherSuites == null)
			enabledCipherSuites = SSLFactory_bcfips.cipherSuitesWithoutBelow128Bit;
		enabledCiphers = JSSEUtil.convertCiphers(enabledCipherSuites);
		try {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			if (identity != null) {
				keyManagerFactory.init(((IdentityBase) identity).getKeyStore(), identity.getPassword());
			} else {
				keyManagerFactory.init(null, null);
			}
			trustManagers = TrustManagers.createTrustManagers(verifier);
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, SecurityVendor.getInstance().getSecureRandom());

			List<String> supported = Arrays.asList(sslContext.getSupportedSSLParameters().getProtocols());
			List<String> protocols = new ArrayList<>();
			for (String protocol : SUPPORTED_PROTOCOLS)
				if (supported.contains(protocol))
					protocols.add(protocol);
			enabledProtocols = protocols.toArray(new String[protocols.size()]);
			delegate = sslContext.getServerSocketFactory();
		} catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}
}
