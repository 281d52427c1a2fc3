/*
 * Creates a server-mode or client-mode SSLEngine from an optional identity and certificate
 * verifier, with cipher suites limited to a chosen strength. The identity decides the mode: with
 * one the engine acts as server and, if a verifier is also given, demands client certificates;
 * without one it acts as client. Trust managers come from TrustManagers, key managers from the
 * identity's key store, and all checked failures are wrapped in AXSecurityException.
 */
package com.tibco.security.ssl.Object;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.OoOO.IdentityBase;
import com.tibco.security.providers.SSLFactory_bcfips;
import com.tibco.security.ssl.A.DebugPrintStreams;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.PrintStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

public class SSLEngineFactory {

	/**
	 * At least one of identity and certVerifier must be non-null; otherwise a NullPointerException
	 * is thrown before any work is done.
	 */
	public static SSLEngine createSSLEngine(final Identity identity, final CertificateVerifier certVerifier, RestrictedCiphers.CipherStrength requiredCiphers, PrintStream initTrace) throws AXSecurityException {

		if ((identity == null) && (certVerifier == null)) {
			throw new NullPointerException("Both identity and certificate verifier can't be null");
		}

		if (initTrace == null)
			DebugPrintStreams.createDebugStream(SSLClient.class);

		try {

			final SSLContext sslContext = SSLContext.getInstance("TLS");

			final TrustManager[] trustManagers = TrustManagers.createTrustManagers(certVerifier);

			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			if (identity != null) {
				keyManagerFactory.init(((IdentityBase) identity).getKeyStore(), identity.getPassword());
			} else {
				keyManagerFactory.init(null, null);
			}

			sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, SecurityVendor.getInstance().getSecureRandom());

			SSLEngine sslEngine = sslContext.createSSLEngine();
			// For example, an identity plus a verifier gives a server engine that requires client
			// authentication, and a verifier alone gives a client engine.
			if (identity != null) {
				sslEngine.setUseClientMode(false);

				if (certVerifier != null)
					sslEngine.setNeedClientAuth(true);
			} else {
				sslEngine.setUseClientMode(true);
			}

			// A null strength defaults to excluding export and weaker suites.
			if (requiredCiphers == null) {
				requiredCiphers = RestrictedCiphers.CipherStrength.NoExportableCiphers;
			}

			sslEngine.setEnabledCipherSuites(JSSEUtil.convertCiphers(getCipherSuites(requiredCiphers)));

			return sslEngine;
		} catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	/**
	 * Maps each strength constant to its integer suite list; a constant not listed here reaches
	 * the throw after the switch.
	 */
	private static int[] getCipherSuites(RestrictedCiphers.CipherStrength requiredCiphers) {
		switch (requiredCiphers)
		{
			case AllCiphers:
				return SSLFactory_bcfips.supportedCipherSuites;

			case NoExportableCiphers:
				return SSLFactory_bcfips.cipherSuitesWithoutExportAndWeaker;

			case AtLeast128Bit:
				return SSLFactory_bcfips.cipherSuitesWithoutBelow128Bit;

			case MoreThan128Bit:
				return SSLFactory_bcfips.cipherSuitesWithout128BitAndBelow;

			case AtLeast256Bit:
				return SSLFactory_bcfips.cipherSuitesWithoutBelow256Bit;

			default:
				break;
		}

		throw new IllegalArgumentException(requiredCiphers.toString());
	}

}
