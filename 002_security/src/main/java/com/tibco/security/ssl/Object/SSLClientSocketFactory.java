/*
 * Builds client-side TLS sockets and HTTPS connections from an identity's key store, a certificate
 * verifier and a chosen cipher strength. init must run first, because it creates the SSLContext
 * and the delegate socket factory that every createSocket overload uses. Each socket the delegate
 * returns passes through configureSocket, which applies the protocol list fixed at class load and
 * the current cipherSuites array. setDisabledCiphers later swaps that array, so the change reaches
 * only sockets created after the call. The URL connection helpers install this factory on an
 * HttpsURLConnection, so connections opened that way get the same socket settings.
 */
package com.tibco.security.ssl.Object;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.impl.OoOO.IdentityBase;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.SSLFactory_bcfips;
import com.tibco.security.ssl.A.DebugPrintStreams;
import com.tibco.security.ssl.O0OO.HostNameVerifierAdapter;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.SSLClient;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLClientSocketFactory extends SSLSocketFactory implements SSLClient {

	/**
	 * Built from the certificate verifier in init and passed, with the key managers, to the
	 * SSLContext.
	 */
	TrustManager[] trustManagers;
	SSLContext sslContext;
	/**
	 * JSSE cipher suite names that configureSocket applies to every socket; init sets them and
	 * restrictCiphers replaces them.
	 */
	String[] cipherSuites = null;
	SSLSocketFactory delegate;

	/**
	 * Strength level from 0 to 4, used by restrictCiphers to pick a list; init does not change it.
	 */
	int disabledCiphers;
	/**
	 * Stays -1 until setMaxSessionCachedLife stores the timeout the session context reports back.
	 */
	int maxSessionCachedLife = -1;

	String host = null;
	private final Logger logger = LoggerFactory.getLogger("com.tibco.security.ssl");

	/**
	 * Computed once when the class loads, so later changes to the SSLFactory flags do not affect
	 * sockets from this class.
	 */
	private final static String[] PROTOCOLS = getProtocols();

	private static String[] getProtocols() {
		final List<String> protocols = new ArrayList<>();
		// An explicit list takes precedence, and none of the per-version flags are consulted when
		// one is set.
		if (SSLFactory.client_explicitProtocols != null) {
			LoggerFactory.getLogger("com.tibco.security.ssl").info(
					"Using exernal explicit value for client SSL/TLS protocols; ignoring any other properties");
			// Tokens are split on commas, colons, semicolons and spaces, so "TLSv1.2, TLSv1.3"
			// gives "TLSv1.2", an empty token and "TLSv1.3"; the length check drops the empty
			// token.
			for (String protocol : SSLFactory.client_explicitProtocols.split("[,:; ]")) {
				if (protocol.length() > 0)
					protocols.add(protocol);
			}
		} else {
			// Without an explicit list, each enabled flag adds one version, in order from oldest
			// to newest.
			if (SSLFactory.client_enableSSLv3)
				protocols.add("SSLv3");
			if (SSLFactory.client_enableTLSv1)
				protocols.add("TLSv1");
			if (SSLFactory.client_enableTLSv11) {
				protocols.add("TLSv1.1");
			}
			if (SSLFactory.client_enableTLSv12) {
				protocols.add("TLSv1.2");
			}
			if (SSLFactory.client_enableTLSv13)
				protocols.add("TLSv1.3");
		}
		LoggerFactory.getLogger("com.tibco.security.ssl").debug("Setting client's SSL/TLS protocols from system properties to " + protocols + ".");
		return protocols.toArray(new String[protocols.size()]);
	}

	protected HttpURLConnection createHttpURLConnection(URL url, com.tibco.security.ssl.HostNameVerifier verifier) throws IOException {
		// The cast requires an https URL; createURLConnection always builds one.
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		// Installing this factory routes the connection's sockets through configureSocket, so they
		// get the same protocols and ciphers.
		conn.setSSLSocketFactory(this);
		conn.setHostnameVerifier(new HostNameVerifierAdapter(verifier, conn));
		return conn;
	}

	/**
	 * Must be called before any socket is created or setMaxSessionCachedLife is used, because both
	 * rely on the context and delegate set here; any failure is wrapped in AXSecurityException.
	 */
	public void init(final Identity identity, final CertificateVerifier certVerifier, int[] cipherSuites, PrintStream initTrace) throws AXSecurityException {

		if (initTrace == null)
			DebugPrintStreams.createDebugStream(SSLClient.class);

		try {
			// Create key managers from the identity
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// Without an identity the key manager factory is initialised empty, so the client
			// presents no certificate if the server asks for one.
			if (identity != null) {
				keyManagerFactory.init(((IdentityBase) identity).getKeyStore(), identity.getPassword());
			} else {
				keyManagerFactory.init(null, null);
			}
			final KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

			// Create TrustManagers used to verify a Cert chain.
			trustManagers = TrustManagers.createTrustManagers(certVerifier);

			// Create an SSLContext from the key managers and trust managers.
			this.sslContext = SSLContext.getInstance("TLS");

			sslContext.init(keyManagers, trustManagers, SecurityVendor.getInstance().getSecureRandom());

			// A null array selects the list that drops suites below 128 bits; the ints are
			// converted to JSSE names before they are stored.
			if (cipherSuites == null)
				cipherSuites = SSLFactory_bcfips.cipherSuitesWithoutBelow128Bit;
			this.cipherSuites = JSSEUtil.convertCiphers(cipherSuites);

			// Every createSocket overload delegates to this factory and then reconfigures the
			// result.
			this.delegate = sslContext.getSocketFactory();
		} catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	@Override
	public Socket createSocket() throws IOException {
		final SSLSocket sslSocket = (SSLSocket) delegate.createSocket();
		configureSocket(sslSocket);
		return sslSocket;
	}

	/**
	 * A fresh SSLParameters replaces any earlier protocol or cipher settings on the socket. The
	 * HTTPS endpoint identification algorithm makes JSSE match the server name against the
	 * certificate during the handshake.
	 */
	private void configureSocket(final SSLSocket sslSocket) {
		SSLParameters sslParams = new SSLParameters();
		sslParams.setEndpointIdentificationAlgorithm("HTTPS");
		sslParams.setProtocols(PROTOCOLS);
		sslParams.setCipherSuites(cipherSuites);
		sslSocket.setSSLParameters(sslParams);
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
		final SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port);
		configureSocket(sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		final SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port);
		configureSocket(sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket(final String host, final int port, final InetAddress clientHost, final int clientPort) throws IOException, UnknownHostException {
		final SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port, clientHost, clientPort);
		configureSocket(sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port, final InetAddress clientHost, final int clientPort) throws IOException {
		final SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port, clientHost, clientPort);
		configureSocket(sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket(final Socket socket) throws AXSecurityException, IOException {
		// Uses the peer's host name from the existing socket, which may require a reverse lookup,
		// and always sets autoClose so closing the TLS socket also closes the underlying one.
		final SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, socket.getInetAddress().getHostName(), socket.getPort(), true);
		configureSocket(sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket(final Socket socket, final String host, final int port) throws AXSecurityException, IOException {
		final SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, host, port, true);
		configureSocket(sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
		final SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
		configureSocket(sslSocket);
		return sslSocket;
	}

	/**
	 * These report the delegate's lists and not the restricted cipherSuites that configureSocket
	 * applies.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public HttpURLConnection createURLConnection(final String host, final com.tibco.security.ssl.HostNameVerifier verifier) throws AXSecurityException, IOException {
		// A port of -1 makes the URL use the https default port.
		return createURLConnection(host, -1, "/", verifier);
	}

	@Override
	public HttpURLConnection createURLConnection(final InetAddress host, final com.tibco.security.ssl.HostNameVerifier verifier) throws AXSecurityException, IOException {
		return createURLConnection(host.getHostAddress(), -1, "/", verifier);
	}

	@Override
	public HttpURLConnection createURLConnection(final String host, final int port, final com.tibco.security.ssl.HostNameVerifier verifier) throws AXSecurityException, IOException {
		return createURLConnection(host, port, "/", verifier);
	}

	@Override
	public HttpURLConnection createURLConnection(final InetAddress host, final int port, final com.tibco.security.ssl.HostNameVerifier verifier) throws AXSecurityException, IOException {
		return createURLConnection(host.getHostAddress(), port, "/", verifier);
	}

	@Override
	public HttpURLConnection createURLConnection(final String host, final int port, String path, final com.tibco.security.ssl.HostNameVerifier verifier)
			throws AXSecurityException, IOException {

		// Normalises the path: null or "" becomes "/", and "index.html" becomes "/index.html".
		if (path == null || path.isEmpty())
			path = "/";
		else if (path.charAt(0) != '/')
			path = '/' + path;

		return createHttpURLConnection(new URL("https", host, port, path), verifier);
	}

	@Override
	public void doHandshake(final Socket socket, final boolean startFresh) throws AXSecurityException, IOException {
		if (!(socket instanceof SSLSocket))
			throw new AXSecurityException("socket must be a JSSE SSL socket!");

		final SSLSocket jssesocket = (SSLSocket) socket;

		// getSession runs the handshake first if none has happened yet; invalidating that session
		// keeps it from being resumed, so startHandshake negotiates a new one.
		if (startFresh)
			jssesocket.getSession().invalidate();
		jssesocket.startHandshake();
	}

	@Override
	public SSLInfo getSSLInfo(final Socket socket) throws AXSecurityException {
		return JSSEUtil.getSSLInfo(socket);
	}

	@Override
	public void setAllowedProtocolVersions(final int minVersion, final int maxVersion) throws AXSecurityException {
		// Protocol versions come only from PROTOCOLS, so this setter always throws an unchecked
		// exception, while the getter below throws the checked AXSecurityException.
		throw new UnsupportedOperationException("Use method setEnabledProtocols of SSLSocket instead");
	}

	@Override
	public int[] getAllowedProtocolVersions() throws AXSecurityException {
		throw new AXSecurityException("not supported.");
	}

	@Override
	public void setMaxSessionCachedLife(final int seconds) throws AXSecurityException {
		// Acts on the shared client session cache of the context built in init, so all sockets
		// from this factory are affected.
		final SSLSessionContext sessionContext = sslContext.getClientSessionContext();
		sessionContext.setSessionTimeout(seconds);

		// Reads the value back from the context, so the getter reports what the cache actually
		// holds.
		this.maxSessionCachedLife = sessionContext.getSessionTimeout();
	}

	@Override
	public int getMaxSessionCachedLife() {
		return this.maxSessionCachedLife;
	}

	@Override
	public void setDisabledCiphers(int newValue) {
		this.disabledCiphers = newValue;
		restrictCiphers();
	}

	@Override
	public int getDisabledCiphers() {
		return disabledCiphers;
	}

	/**
	 * Maps level 0 to all supported suites, 1 to no export or weaker suites, 2 to at least 128
	 * bits, 3 to more than 128 bits and 4 to at least 256 bits. Any other value throws
	 * IllegalArgumentException, and conversion failures are logged and rethrown as
	 * IllegalArgumentException.
	 */
	private void restrictCiphers() {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Restricting ciphers to " + disabledCiphers + ", i.e. " + RestrictedCiphers.CipherStrength.fromOrdinal(disabledCiphers));
			}

			switch (disabledCiphers) {
				case 0:
					cipherSuites = JSSEUtil.convertCiphers(SSLFactory_bcfips.supportedCipherSuites);
					break;

				case 1:
					cipherSuites = JSSEUtil.convertCiphers(SSLFactory_bcfips.cipherSuitesWithoutExportAndWeaker);
					break;

				case 2:
					cipherSuites = JSSEUtil.convertCiphers(SSLFactory_bcfips.cipherSuitesWithoutBelow128Bit);
					break;

				case 3:
					cipherSuites = JSSEUtil.convertCiphers(SSLFactory_bcfips.cipherSuitesWithout128BitAndBelow);
					break;

				case 4:
					cipherSuites = JSSEUtil.convertCiphers(SSLFactory_bcfips.cipherSuitesWithoutBelow256Bit);
					break;

				default:
					throw new IllegalArgumentException("Unknown " + disabledCiphers);
			}

		} catch (AXSecurityException t) {
			logger.error("while restricting ciphers: ", t);
			throw new IllegalArgumentException("internal error: ", t);
		}
	}

}
