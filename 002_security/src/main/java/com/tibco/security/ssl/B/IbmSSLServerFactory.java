/*
 * Builds a TLS SSLContext from one key manager wrapping the Identity and one trust manager
 * wrapping the CertificateVerifier, and hands out server sockets made by that context's factory.
 * Each socket is set up when it is created from three shared fields: the enabled cipher list, the
 * client-auth flag and the enabled protocol list. configure must run before createServerSocket or
 * getSupportedCipherSuites, because delegate stays null until then. setDisabledCiphers and
 * setAllowedProtocols replace those fields, so they affect only sockets created after the call.
 */
package com.tibco.security.ssl.B;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.SSLFactory_ibm;
import com.tibco.security.ssl.A.DebugPrintStreams;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.O0OO.JsseSSLServerFactory;
import com.tibco.security.ssl.O0OO.IdentityKeyManager;
import com.tibco.security.ssl.O0OO.VerifierTrustManager;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.SSLServer;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSSLServerFactory extends SSLServerSocketFactory implements SSLServer {
	SSLContext sslContext;
	Identity identity;
	TrustManager[] trustManagers;
	/**
	 * Server socket factory of sslContext that every socket comes from; it stays null until
	 * configure succeeds.
	 */
	SSLServerSocketFactory delegate;
	/**
	 * Cipher names applied to each new socket; configure sets them, setDisabledCiphers replaces
	 * them, and getDefaultCipherSuites returns this same array.
	 */
	String[] enabledCiphers;
	/**
	 * Starts as the same array object as JsseSSLServerFactory.SUPPORTED_PROTOCOLS;
	 * setAllowedProtocols assigns a new array instead of writing into that one.
	 */
	String[] enabledProtocols = JsseSSLServerFactory.SUPPORTED_PROTOCOLS;
	boolean needClientAuth;
	/**
	 * Last value passed to setDisabledCiphers, stored even when it is rejected; configure does not
	 * update it.
	 */
	int disabledCiphers;

        /**
         * Backlog used by the one-argument createServerSocket.
         */
        static final int BACKLOG = 50;

        /** logger*/
        private final Logger logger = LoggerFactory.getLogger(SSLServer.class);

	public void configure(Identity inIdentity,
			CertificateVerifier verifier,
			boolean requireClientAuth,
			int[] enabledCipherSuites,
			PrintStream trace) throws AXSecurityException {
		// A null trace is replaced by a debug stream, so VerifierTrustManager always receives a
		// stream.
		if (trace == null)
			trace = DebugPrintStreams.createDebugStream(SSLServer.class);
		trustManagers = new TrustManager[1];
		trustManagers[0] = new VerifierTrustManager(verifier, trace);
		identity = inIdentity;
		// Without an explicit list, the same preset that setDisabledCiphers(2) selects is used.
		if (enabledCipherSuites == null)
			enabledCipherSuites = SSLFactory_ibm.cipherSuitesWithoutBelow128Bit;
		enabledCiphers = JSSEUtil.convertCiphers(enabledCipherSuites);
		needClientAuth = requireClientAuth;
		// The fields above are assigned before the context is built, so if building fails they
		// hold the new values while delegate keeps its earlier one.
		try {
			sslContext = SSLContext.getInstance("TLS");
			KeyManager[] km = new KeyManager[1];
			km[0] = new IdentityKeyManager(identity);
			sslContext.init(km, trustManagers, SecurityVendor.getInstance().getSecureRandom());
			delegate = sslContext.getServerSocketFactory();
		} catch (Exception e) {
			// Any failure from getInstance or init is logged and rethrown wrapped in
			// AXSecurityException.
			logger.error(e.toString(), e);
			throw new AXSecurityException(e);
		}
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		SSLServerSocket s = (SSLServerSocket)delegate.createServerSocket(port, BACKLOG);
		configureSocket(s);
		return s;
	}

	/**
	 * Reads the fields when called, so later setter calls do not change sockets that already
	 * exist.
	 */
	private void configureSocket(SSLServerSocket s) {
            s.setEnabledCipherSuites (enabledCiphers);
            s.setNeedClientAuth(needClientAuth);
            s.setEnabledProtocols(enabledProtocols);
        }

	public ServerSocket createServerSocket(int port, int backlog) throws IOException {
		SSLServerSocket s = (SSLServerSocket)delegate.createServerSocket(port, backlog);
		configureSocket(s);
		return s;
	}

	public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
		SSLServerSocket s = (SSLServerSocket)delegate.createServerSocket(port, backlog, ifAddress);
		configureSocket(s);
		return s;
	}

	/**
	 * Plain blocking accept with nothing added; postAccept below does nothing for this factory.
	 */
	public Socket accept(ServerSocket s) throws AXSecurityException, IOException {
		return s.accept();
	}

	public void postAccept(Socket s) throws AXSecurityException, IOException {
	}

	/**
	 * Returns the internal array itself, which is null before configure.
	 */
	public String[] getDefaultCipherSuites() {
		return enabledCiphers;
	}

	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

    public SSLInfo getSSLInfo(Socket s) throws AXSecurityException {
		return JSSEUtil.getSSLInfo(s);
	}

	/**
	 * The ordinal is stored first and the preset is chosen afterwards. An unknown value throws
	 * IllegalArgumentException straight from the switch, leaving enabledCiphers unchanged while
	 * disabledCiphers keeps the rejected value.
	 */
	public void setDisabledCiphers(int cipherStrength) {
		disabledCiphers = cipherStrength;
        try {
            applyCipherRestriction();
        } catch (AXSecurityException e) {
            logger.error(e.toString(), e);
            throw new IllegalArgumentException("internal error", e);
        }
	}

	public int getDisabledCiphers() {
		return disabledCiphers;
	}

	private void applyCipherRestriction() throws AXSecurityException {
		if (logger.isDebugEnabled())
 			 logger.debug("Restricting ciphers to " + disabledCiphers + ", i.e. " + RestrictedCiphers.CipherStrength.fromOrdinal(disabledCiphers));
		// cases are the ordinals of RestrictedCiphers.CipherStrength
		switch (disabledCiphers) {
			// Example: 0 selects the full supported list, 4 the list without suites below 256
			// bits, and 5 or -1 reach the default branch.
			case 0:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_ibm.supportedCipherSuites);
				break;
			case 1:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithoutExportAndWeaker);
				break;
			case 2:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithoutBelow128Bit);
				break;
			case 3:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithout128BitAndBelow);
				break;
			case 4:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithoutBelow256Bit);
				break;
			default:
				throw new IllegalArgumentException("Unknown " + disabledCiphers);
		}
	}

        /**
         * Keeps only entries found in JsseSSLServerFactory.SUPPORTED_PROTOCOLS, in the caller's
         * order, and a null array throws NullPointerException. Example: with TLSv1.2 supported,
         * {"TLSv1.2", "Foo"} enables only TLSv1.2 and logs Foo. If no entry survives, the previous
         * protocol list stays in force.
         */
        public void setAllowedProtocols(String[] protocols) {
            ArrayList<String> al = new ArrayList<String>(protocols.length);
            List knownProtocols = Arrays.asList(JsseSSLServerFactory.SUPPORTED_PROTOCOLS);
            for (String s: protocols) {
                if (knownProtocols.contains(s))
                    al.add(s);
                else
                    logger.info("Ignoring unsupported protocol '" + s + "'");
            }
            if (!al.isEmpty()) {
                LoggerFactory.getLogger("com.tibco.security.ssl").debug("Setting SSL/TLS protocols (from API) to " + al + ".");
                // enabledProtocols = non-empty array
                this.enabledProtocols = al.toArray(new String[al.size()]);
            }
        }
}
