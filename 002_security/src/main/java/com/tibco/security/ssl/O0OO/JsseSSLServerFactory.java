/*
 * Builds server sockets on the platform JSSE provider: a TLSv1 SSLContext is created from one key
 * manager wrapping the Identity and one trust manager wrapping the CertificateVerifier, and that
 * context's factory makes every socket. Each socket gets the enabled cipher list, the client-auth
 * flag and the enabled protocol list when it is created. The protocol list starts from
 * SUPPORTED_PROTOCOLS, which is computed once at class load from SSLFactory static settings and
 * also filters setAllowedProtocols. initialize must run before sockets are created, since delegate
 * is null until then.
 */
package com.tibco.security.ssl.O0OO;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.SSLFactory_jsse;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLFactory;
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

public class JsseSSLServerFactory extends SSLServerSocketFactory implements SSLServer {

    /** The server SSL/TLS protocols, computed from the SSLFactory settings */
	public static final String[] SUPPORTED_PROTOCOLS = defaultProtocols();
    /**
     * An explicit protocol string wins outright, and the individual enable flags are then ignored.
     * Example: "TLSv1.2, TLSv1.3" splits on commas, colons, semicolons and spaces into "TLSv1.2",
     * "" and "TLSv1.3", and the empty token is dropped.
     */
    private static String[] defaultProtocols() {
        ArrayList<String> al = new ArrayList<String>();
    	
        // First: explicit setting takes precedence
        if (SSLFactory.server_explicitProtocols != null) {
            LoggerFactory.getLogger("com.tibco.security.ssl").info("Using exernal explicit value for server SSL/TLS protocols; ignoring any other properties");
            for (String s: SSLFactory.server_explicitProtocols.split("[,:; ]")) {
                if (s.length() > 0)
                    al.add(s);
            }
        }
        else {
            // Next: individual settings
            if (SSLFactory.server_enableSSLv2Hello)
            	al.add("SSLv2Hello");
            // The flags are checked in a fixed order, so the array lists protocols from SSLv2Hello
            // up to TLSv1.3 however they were configured.
            if (SSLFactory.server_enableSSLv3)
            	al.add ("SSLv3");
            if (SSLFactory.server_enableTLSv1)
            	al.add("TLSv1");
            if (SSLFactory.server_enableTLSv11)
            	al.add("TLSv1.1");
            if (SSLFactory.server_enableTLSv12)
            	al.add("TLSv1.2");
            if (SSLFactory.server_enableTLSv13)
            	al.add("TLSv1.3");
        }
        // The list is logged and returned even when it is empty. Because this runs in a static
        // initializer, changes to SSLFactory settings after class load do not alter it.
        LoggerFactory.getLogger("com.tibco.security.ssl").debug("Setting server's SSL/TLS protocols from system properties to " + al + ".");
        return al.toArray(new String[al.size()]);
    }

    protected SSLContext sslContext;
	protected Identity identity;
	protected TrustManager[] trustManagers;
	protected SSLServerSocketFactory delegate;
	protected String[] enabledCiphers;
       /**
        * Shares the SUPPORTED_PROTOCOLS array object until setAllowedProtocols assigns a new one.
        */
       protected String[] enabledProtocols = SUPPORTED_PROTOCOLS;
	protected boolean needClientAuth;
	/**
	 * Package-private, unlike the protected fields; holds the last ordinal passed to
	 * setDisabledCiphers, including a rejected one.
	 */
	int disabledCiphers;

        /**
         * Backlog used by the one-argument createServerSocket.
         */
        static final int BACKLOG = 50;

        /** logger*/
        private final Logger logger = LoggerFactory.getLogger(SSLServer.class);

	public void initialize(Identity inIdentity,
			CertificateVerifier verifier,
			boolean requireClientAuth,
			int[] enabledCipherSuites,
			PrintStream trace) throws AXSecurityException {
		// A null trace is replaced by a debug stream, so VerifierTrustManager always receives a
		// stream.
		if (trace == null)
			trace = com.tibco.security.ssl.A.DebugPrintStreams.createDebugStream(SSLServer.class);
		trustManagers = new TrustManager[1];
		trustManagers[0] = new VerifierTrustManager(verifier, trace);
		identity = inIdentity;
		// Without an explicit list, the same preset that setDisabledCiphers(2) selects is used.
		if (enabledCipherSuites == null)
			enabledCipherSuites = SSLFactory_jsse.cipherSuitesWithoutBelow128Bit;
		enabledCiphers = JSSEUtil.convertCiphers(enabledCipherSuites);
		needClientAuth = requireClientAuth;
		try {
			// The context is requested as TLSv1, but the protocols offered on each socket are the
			// ones set from enabledProtocols.
			sslContext = SSLContext.getInstance("TLSv1");
			KeyManager[] km = new KeyManager[1];
			km[0] = new IdentityKeyManager(identity);
			sslContext.init(km, trustManagers, SecurityVendor.getInstance().getSecureRandom());
			delegate = sslContext.getServerSocketFactory();
		} catch (Exception e) {
			// Failures are wrapped without being logged here, and the fields assigned above keep
			// their new values while delegate keeps its earlier one.
			throw new AXSecurityException(e);
		}
	}

	/**
	 * Unlike the other two overloads, this one sets cipher suites without a null check, so it
	 * relies on initialize or setDisabledCiphers having filled enabledCiphers.
	 */
	public ServerSocket createServerSocket(int port) throws IOException {
		SSLServerSocket s = (SSLServerSocket)delegate.createServerSocket(port, BACKLOG);
		s.setEnabledCipherSuites(enabledCiphers);
		s.setNeedClientAuth(needClientAuth);
		s.setEnabledProtocols(enabledProtocols);
		return s;
	}

	public ServerSocket createServerSocket(int port, int backlog) throws IOException {
		SSLServerSocket s = (SSLServerSocket)delegate.createServerSocket(port, backlog);
		// A null list leaves the socket with the context's default suites.
		if (enabledCiphers != null)
			s.setEnabledCipherSuites(enabledCiphers);
		s.setNeedClientAuth(needClientAuth);
		s.setEnabledProtocols(enabledProtocols);
		return s;
	}

	public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
		SSLServerSocket s = (SSLServerSocket)delegate.createServerSocket(port, backlog, ifAddress);
		if (enabledCiphers != null)
			s.setEnabledCipherSuites(enabledCiphers);
		s.setNeedClientAuth(needClientAuth);
		s.setEnabledProtocols(enabledProtocols);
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
	 * Returns the internal array itself, which is null before initialize.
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
	 * IllegalArgumentException from the switch and leaves enabledCiphers unchanged. An
	 * AXSecurityException is rethrown with its text in the message, not attached as the cause.
	 */
	public void setDisabledCiphers(int cipherStrength) {
		disabledCiphers = cipherStrength;
        try {
            applyCipherRestriction();
        } catch (AXSecurityException e) {
            logger.error(e.toString(), e);
            throw new IllegalArgumentException("internal error: " + e);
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
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_jsse.supportedCipherSuites);
				break;
			case 1:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_jsse.cipherSuitesWithoutExportAndWeaker);
				break;
			case 2:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_jsse.cipherSuitesWithoutBelow128Bit);
				break;
			case 3:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_jsse.cipherSuitesWithout128BitAndBelow);
				break;
			case 4:
				enabledCiphers = JSSEUtil.convertCiphers(SSLFactory_jsse.cipherSuitesWithoutBelow256Bit);
				break;
			default:
				throw new IllegalArgumentException("Unknown " + disabledCiphers);
		}
	}

        /**
         * Keeps only entries found in SUPPORTED_PROTOCOLS, in the caller's order, and logs the
         * others at debug level; a null array throws NullPointerException. If no entry survives,
         * enabledProtocols keeps its previous value, so it is never set to an empty array here.
         */
        public void setAllowedProtocols(String[] protocols) {
            ArrayList<String> al = new ArrayList<String>(protocols.length);
            List knownProtocols = Arrays.asList(SUPPORTED_PROTOCOLS);
            for (String s: protocols) {
                if (knownProtocols.contains(s))
                    al.add(s);
                else
                    logger.debug("Ignoring unsupported cipher '" + s + "'");
            }
            if (!al.isEmpty()) {
                LoggerFactory.getLogger("com.tibco.security.ssl").debug("Setting SSL/TLS protocols (from API) to " + al + ".");
                // enabledProtocols = non-empty array
                this.enabledProtocols = al.toArray(new String[al.size()]);
            }
        }
}
