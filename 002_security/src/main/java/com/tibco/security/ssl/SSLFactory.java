/*
 * Selects and caches a single provider-specific SSL factory and declares the server, client and
 * engine operations each provider supplies. getInstance first makes sure the security vendor is
 * set up. init then loads the factory class named after the configured vendor by reflection and
 * keeps it in the static instance. Static fields read system properties once at class load: client
 * and server protocol flags, explicit protocol lists, the SSLv2Hello default and whether
 * unlimited-strength crypto is available.
 */
package com.tibco.security.ssl;

import com.tibco.crypto.util.cryptoVersion;
import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.ssl.util.FilterCiphers;

import java.io.PrintStream;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SSLFactory {
	/**
	 * init and getInstance share this field with no locking. Once it is non-null, it is never
	 * replaced.
	 */
	static SSLFactory instance = null;
	public static final String DEBUG_PROPERTY = "ssldebug";

	protected static final Logger logger = LoggerFactory.getLogger(SSLFactory.class);
	private static final boolean isIbmVendor;
	static {
		// If java.vendor is unset, startsWith throws NullPointerException, which is printed and
		// leaves the flag false.
		boolean b = false;
		try {
			String property = System.getProperty("java.vendor");
			b = property.startsWith("IBM");
		} catch (Exception e) {
			e.printStackTrace();
		}
		isIbmVendor = b;
	}

	protected static final boolean unlmtd;
	static {
		boolean b = false;
		try {
			// This is true only when the reported maximum key length is Integer.MAX_VALUE. A
			// lookup failure is logged and leaves it false.
			b = Cipher.getMaxAllowedKeyLength("*") == Integer.MAX_VALUE;
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.toString(), e);
		}
		unlmtd = b;
	}

	/**
	 * Each flag is read once at class load, so later System.setProperty calls have no effect.
	 * SSLv3 defaults to off and TLSv1 through TLSv13 default to on. Only the text "true", in any
	 * letter case, turns a flag on.
	 */
	public static final boolean client_enableSSLv3 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.client.EnableSSLv3", "false"));
	public static final boolean server_enableSSLv3 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.server.EnableSSLv3", "false"));

	public static final boolean client_enableTLSv1 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.client.EnableTLSv1", "true"));
	public static final boolean server_enableTLSv1 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.server.EnableTLSv1", "true"));

	public static final boolean client_enableTLSv11 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.client.EnableTLSv11", "true"));
	public static final boolean server_enableTLSv11 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.server.EnableTLSv11", "true"));

	public static final boolean client_enableTLSv12 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.client.EnableTLSv12", "true"));
	public static final boolean server_enableTLSv12 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.server.EnableTLSv12", "true"));

	public static final boolean client_enableTLSv13 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.client.EnableTLSv13", "true"));
	public static final boolean server_enableTLSv13 = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.server.EnableTLSv13", "true"));

	/**
	 * These are null when the property is not set.
	 */
	public static final String client_explicitProtocols = System.getProperty("com.tibco.security.ssl.client.ExplicitProtocols");
	public static final String server_explicitProtocols = System.getProperty("com.tibco.security.ssl.server.ExplicitProtocols");
	/**
	 * The default is the opposite of the vendor check above, so the flag is on unless java.vendor
	 * starts with the checked prefix.
	 */
	public static final boolean server_enableSSLv2Hello = Boolean
			.parseBoolean(System.getProperty("com.tibco.security.ssl.server.EnableSSLv2Hello", Boolean.toString(!isIbmVendor)));
	
	public static final FilterCiphers filter_ciphers = new FilterCiphers();

	public static void init(String vendor) throws AXSecurityException {
		// The first successful load wins, and later calls return at once even if they pass a
		// different vendor name.
		if (instance != null)
			return;

		try {
			// "j2se" in any letter case becomes "jsse", so both names load the class ending in
			// SSLFactory_jsse.
			if (vendor.equalsIgnoreCase("j2se")) {
				vendor = "jsse";
			}

			// asSubclass rejects a class that does not extend SSLFactory. A null vendor fails at
			// equalsIgnoreCase and, like any other failure here, is reported as
			// AXSecurityException.
			Class<? extends SSLFactory> cls = Class.forName("com.tibco.security.providers.SSLFactory_" + vendor).asSubclass(SSLFactory.class);
			// The loaded class needs an accessible no-argument constructor.
			instance = cls.newInstance();
		} catch (Exception e) {
			logger.error("Cannot initialize security vendor", e);
			throw new AXSecurityException(
					"Cannot initialize SSL vendor '" + vendor + "', got: " + e + " (TIBCrypt " + cryptoVersion.getVersion() + ")", e);
		}
	}

	/**
	 * SecurityVendor is initialized first, then the vendor factory. Any failure is rethrown as an unchecked
	 * RuntimeException.
	 */
	public static SSLFactory getInstance() {
		try {
			String vendor = TIBCOSecurity.getVendor();

			// The security vendor is set up before the SSL factory, and only if it is not already
			// initialized.
			if (!SecurityVendor.isInitialized()) {
				SecurityVendor.init();
			}

			SSLFactory.init(vendor);
		} catch (Exception e) {
			logger.error("While initializing SSLFactory ", e);
			throw new RuntimeException("While initializing SSLFactory " + e, e);
		}

		return instance;
	}

	public abstract SSLServer createSSLServer(Identity identity, CertificateVerifier cv, boolean requireClientAuth,
			int[] cipherSuites, PrintStream debugStream) throws AXSecurityException;

	public abstract SSLServerSocketFactory createSSLServerSocketFactory(Identity identity, CertificateVerifier cv,
			boolean requireClientAuth, int[] cipherSuites, PrintStream debugStream) throws AXSecurityException;

	public abstract SSLServerSocketFactory createSSLServerSocketFactory(Identity id, CertificateVerifier cv,
			RestrictedCiphers.CipherStrength cipherStrength) throws AXSecurityException;

	public abstract SSLClient createSSLClient(Identity identity, CertificateVerifier serverVerifier, int[] cipherSuite,
			PrintStream debugStream) throws AXSecurityException;

	public abstract SSLSocketFactory createSSLClientFactory(Identity identity, CertificateVerifier serverVerifier, int[] cipherSuite,
			PrintStream debugStream) throws AXSecurityException;

	public abstract SSLSocketFactory createSSLClientFactory(Identity id, CertificateVerifier serverVerifier,
			RestrictedCiphers.CipherStrength cipherStrength) throws AXSecurityException;

	public abstract int[] getSupportedCipherSuites();

	public abstract boolean isCipherSuiteSupported(int cipher);

	public abstract SSLEngine createSSLEngine(Identity id, CertificateVerifier serverVerifier,
			RestrictedCiphers.CipherStrength cipherStrength, PrintStream debugStream) throws AXSecurityException;

	public abstract SSLInfo getSSLInfo(Socket sock) throws AXSecurityException;
}
