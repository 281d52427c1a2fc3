/*
 * Each call builds a new SSLContext, so engines from different calls share no session cache. Which
 * argument is given decides client or server mode, and the strength picks one of the
 * SSLFactory_jsse id lists, which is converted to JSSE suite names. Every failure except the
 * argument check reaches the caller as AXSecurityException.
 */
package com.tibco.security.ssl.O0OO;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.SSLFactory_jsse;
import com.tibco.security.ssl.A.DebugPrintStreams;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.PrintStream;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

/**
 * SSLEngines on a JSSE "TLS" context, keyed by IdentityKeyManager and trusting through
 * VerifierTrustManager.
 */
public class JsseSSLEngineFactory {

	/**
	 * With an identity the engine is a server, which demands a client certificate when a verifier
	 * is given; without one it is a client. Both null throws NullPointerException. A null
	 * strength means NoExportableCiphers.
	 */
	public static SSLEngine createSSLEngine(Identity identity, CertificateVerifier certVerifier,
			RestrictedCiphers.CipherStrength requiredCiphers, PrintStream trace) throws AXSecurityException {
		// Checked before anything else, so this case throws NullPointerException and is not
		// wrapped.
		if (identity == null && certVerifier == null)
			throw new NullPointerException("Both identity and certificate verifier can't be null");
		if (trace == null)
			trace = DebugPrintStreams.createDebugStream(SSLClient.class);
		if (requiredCiphers == null)
			requiredCiphers = RestrictedCiphers.CipherStrength.NoExportableCiphers;
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			KeyManager[] km = identity == null ? null : new KeyManager[] { new IdentityKeyManager(identity) };
			ctx.init(km, new TrustManager[] { new VerifierTrustManager(certVerifier, trace) }, SecurityVendor.getInstance().getSecureRandom());
			SSLEngine engine = ctx.createSSLEngine();
			// Client mode exactly when there is no identity, so a client engine can never present
			// a certificate.
			engine.setUseClientMode(identity == null);
			if (identity != null && certVerifier != null)
				engine.setNeedClientAuth(true);
			// The engine is made without peer host or port, so VerifierTrustManager later gets a
			// null peer host from it.
			engine.setEnabledCipherSuites(JSSEUtil.convertCiphers(cipherSuites(requiredCiphers)));
			return engine;
		} catch (AXSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	private static int[] cipherSuites(RestrictedCiphers.CipherStrength strength) {
		// requiredCiphers was already defaulted, so the switch never sees null. default covers the
		// strictest level and any other constant.
		switch (strength) {
		case AllCiphers:
			return SSLFactory_jsse.supportedCipherSuites;
		case NoExportableCiphers:
			return SSLFactory_jsse.cipherSuitesWithoutExportAndWeaker;
		case AtLeast128Bit:
			return SSLFactory_jsse.cipherSuitesWithoutBelow128Bit;
		case MoreThan128Bit:
			return SSLFactory_jsse.cipherSuitesWithout128BitAndBelow;
		default:
			return SSLFactory_jsse.cipherSuitesWithoutBelow256Bit;
		}
	}
}
