/*
 * A client socket factory that builds an SSLContext in init from the identity (through
 * IdentityKeyManager) and the verifier (through VerifierTrustManager), then wraps that context's
 * socket factory. Each createSocket delegates and passes the new socket through configure, which
 * sets the current cipherSuites and CLIENT_PROTOCOLS. createURLConnection makes HttpsURLConnection
 * use this factory, so its sockets get the same settings. setDisabledCiphers swaps cipherSuites
 * and affects only sockets created afterwards. Before init, socketFactory and sslContext are null,
 * so socket creation, getAllowedProtocolVersions and setMaxSessionCachedLife throw
 * NullPointerException.
 */
package com.tibco.security.ssl.O0OO;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Identity;
import com.tibco.security.RestrictedCiphers;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.SSLFactory_jsse;
import com.tibco.security.ssl.A.DebugPrintStreams;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.HostNameVerifier;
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
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The jsse vendor's client socket factory over a JSSE "TLS" context. Every socket it creates gets
 * the configured suites and CLIENT_PROTOCOLS. init must run first.
 */
public class JsseSSLClient extends SSLSocketFactory implements SSLClient {
	/**
	 * Same logger category as the one clientProtocols uses while the class is being initialized.
	 */
	private final Logger logger = LoggerFactory.getLogger("com.tibco.security.ssl");

	/**
	 * The client protocols, read once from the SSLFactory settings: the explicit list when set
	 * (split at comma, colon, semicolon or space), else each enabled version, oldest first.
	 */
	public static final String[] CLIENT_PROTOCOLS = clientProtocols();

	private static String[] clientProtocols() {
		List<String> al = new ArrayList<String>();
		if (SSLFactory.client_explicitProtocols != null) {
			// With "TLSv1.2, TLSv1.3" the split happens at both the comma and the space and leaves
			// an empty piece between them. The length test drops it, giving [TLSv1.2, TLSv1.3].
			for (String s : SSLFactory.client_explicitProtocols.split("[,:; ]"))
				if (s.length() > 0)
					al.add(s);
		} else {
			// The order of these tests makes the list oldest first. When no flag is set the array
			// is empty, and configure passes that empty array to every socket.
			if (SSLFactory.client_enableSSLv3)
				al.add("SSLv3");
			if (SSLFactory.client_enableTLSv1)
				al.add("TLSv1");
			if (SSLFactory.client_enableTLSv11)
				al.add("TLSv1.1");
			if (SSLFactory.client_enableTLSv12)
				al.add("TLSv1.2");
			if (SSLFactory.client_enableTLSv13)
				al.add("TLSv1.3");
		}
		LoggerFactory.getLogger("com.tibco.security.ssl").debug("Setting client's SSL/TLS protocols from system properties to " + al + ".");
		return al.toArray(new String[al.size()]);
	}

	/**
	 * Set by init and read by getAllowedProtocolVersions and setMaxSessionCachedLife.
	 */
	SSLContext sslContext;
	/**
	 * JSSE suite names. Replaced by setDisabledCiphers and read by configure each time a socket is
	 * created.
	 */
	String[] cipherSuites;
	SSLSocketFactory socketFactory;
	/**
	 * Holds the last value given to setDisabledCiphers, and 0 until then, whatever suites init
	 * chose.
	 */
	int disabledCiphers;
	/**
	 * -1 until setMaxSessionCachedLife is called.
	 */
	private int maxSessionCachedLife = -1;

	/**
	 * A null identity sends no client certificate; a null suite list means the suites of 128 bits
	 * and above. Any failure is wrapped in AXSecurityException.
	 */
	public void init(Identity identity, CertificateVerifier cv, int[] suites, PrintStream trace) throws AXSecurityException {
		if (trace == null)
			trace = DebugPrintStreams.createDebugStream(SSLClient.class);
		try {
			KeyManager[] km = identity == null ? null : new KeyManager[] { new IdentityKeyManager(identity) };
			sslContext = SSLContext.getInstance("TLS");
			// Trust always goes through VerifierTrustManager. With a null cv it rejects every
			// server chain, so handshakes fail.
			sslContext.init(km, new TrustManager[] { new VerifierTrustManager(cv, trace) }, SecurityVendor.getInstance().getSecureRandom());
			// Suite ids are converted to JSSE names once here and reused by configure.
			cipherSuites = JSSEUtil.convertCiphers(suites == null ? SSLFactory_jsse.cipherSuitesWithoutBelow128Bit : suites);
			socketFactory = sslContext.getSocketFactory();
		} catch (AXSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new AXSecurityException(e);
		}
	}

	private Socket configure(Socket s) {
		// The delegate comes from an SSLContext, so it makes SSLSockets. The suites and protocols
		// are set before any handshake, so they already apply to the first one.
		SSLSocket sock = (SSLSocket) s;
		sock.setEnabledCipherSuites(cipherSuites);
		sock.setEnabledProtocols(CLIENT_PROTOCOLS);
		return sock;
	}

	public Socket createSocket() throws IOException {
		return configure(socketFactory.createSocket());
	}

	public Socket createSocket(String host, int port) throws IOException {
		return configure(socketFactory.createSocket(host, port));
	}

	public Socket createSocket(InetAddress address, int port) throws IOException {
		return configure(socketFactory.createSocket(address, port));
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return configure(socketFactory.createSocket(host, port, localHost, localPort));
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return configure(socketFactory.createSocket(address, port, localAddress, localPort));
	}

	public Socket createSocket(Socket socket) throws IOException {
		// The host name comes from the socket's address, which InetAddress.getHostName may look up
		// in reverse. autoClose true means closing the SSL socket also closes the wrapped one.
		return configure(socketFactory.createSocket(socket, socket.getInetAddress().getHostName(), socket.getPort(), true));
	}

	public Socket createSocket(Socket socket, String host, int port) throws IOException {
		return configure(socketFactory.createSocket(socket, host, port, true));
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return configure(socketFactory.createSocket(socket, host, port, autoClose));
	}

	/**
	 * Reports the context's own defaults, not the restricted cipherSuites that configure sets on
	 * each socket.
	 */
	public String[] getDefaultCipherSuites() {
		return socketFactory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return socketFactory.getSupportedCipherSuites();
	}

	public HttpURLConnection createURLConnection(String host, HostNameVerifier verifier) throws AXSecurityException, IOException {
		// Port -1 makes URL use the default https port.
		return createURLConnection(host, -1, "/", verifier);
	}

	public HttpURLConnection createURLConnection(InetAddress host, HostNameVerifier verifier) throws AXSecurityException, IOException {
		// The textual IP address becomes the URL host, so host name checks see the address rather
		// than a name.
		return createURLConnection(host.getHostAddress(), -1, "/", verifier);
	}

	public HttpURLConnection createURLConnection(String host, int port, HostNameVerifier verifier) throws AXSecurityException, IOException {
		return createURLConnection(host, port, "/", verifier);
	}

	public HttpURLConnection createURLConnection(InetAddress host, int port, HostNameVerifier verifier) throws AXSecurityException, IOException {
		return createURLConnection(host.getHostAddress(), port, "/", verifier);
	}

	/**
	 * An https connection through this factory; its host name check is verifier (through
	 * HostNameVerifierAdapter), or the JVM default one when verifier is null.
	 */
	public HttpURLConnection createURLConnection(String host, int port, String path, HostNameVerifier verifier) throws AXSecurityException, IOException {
		// Normalizes the path: null or "" becomes "/", and "index.html" becomes "/index.html"; a
		// path already starting with '/' is kept.
		if (path == null || path.isEmpty())
			path = "/";
		else if (path.charAt(0) != '/')
			path = '/' + path;
		// The cast holds because the URL's protocol is https.
		HttpsURLConnection conn = (HttpsURLConnection) new URL("https", host, port, path).openConnection();
		conn.setSSLSocketFactory(this);
		conn.setHostnameVerifier(new HostNameVerifierAdapter(verifier, conn));
		return conn;
	}

	public void doHandshake(Socket socket, boolean startFresh) throws AXSecurityException, IOException {
		if (!(socket instanceof SSLSocket))
			throw new AXSecurityException("socket must be a JSSE SSL socket!");
		// getSession runs the first handshake if none has happened yet. Invalidating that session
		// stops the following startHandshake from resuming it.
		if (startFresh)
			((SSLSocket) socket).getSession().invalidate();
		((SSLSocket) socket).startHandshake();
	}

	public SSLInfo getSSLInfo(Socket socket) throws AXSecurityException {
		return JSSEUtil.getSSLInfo(socket);
	}

	public void setAllowedProtocolVersions(int minVersion, int maxVersion) throws AXSecurityException {
		// Always throws, despite the declared AXSecurityException.
		throw new UnsupportedOperationException("Use method setEnabledProtocols of SSLSocket instead");
	}

	/**
	 * The lowest version code of the context's protocol (SSL 0x300, TLS and TLSv1 0x301 up to TLSv13
	 * 0x304), and 0x304 as the highest; an unlisted protocol throws.
	 */
	public int[] getAllowedProtocolVersions() throws AXSecurityException {
		// init asks for "TLS", so index 1 gives {0x301, 0x304}; a context made with "TLSv12" would
		// give {0x303, 0x304}.
		int i = List.of("SSL", "TLS", "TLSv1", "TLSv11", "TLSv12", "TLSv13").indexOf(sslContext.getProtocol());
		if (i < 0) {
			throw new AXSecurityException("unknown protocol version " + sslContext.getProtocol());
		}
		return new int[] { new int[] { 0x300, 0x301, 0x301, 0x302, 0x303, 0x304 }[i], 0x304 };
	}

	public void setMaxSessionCachedLife(int seconds) {
		SSLSessionContext ctx = sslContext.getClientSessionContext();
		// SSLSessionContext treats 0 as no limit and rejects negative values with
		// IllegalArgumentException. The value read back from the context is stored, not the
		// argument.
		ctx.setSessionTimeout(seconds);
		maxSessionCachedLife = ctx.getSessionTimeout();
	}

	public int getMaxSessionCachedLife() {
		return maxSessionCachedLife;
	}

	/**
	 * Ordinals of RestrictedCiphers.CipherStrength select ever stricter SSLFactory_jsse lists for
	 * later sockets. The value is kept even when it is refused.
	 */
	public void setDisabledCiphers(int disabledCiphers) {
		this.disabledCiphers = disabledCiphers;
		if (logger.isDebugEnabled())
			logger.debug("Restricting ciphers to " + disabledCiphers + ", i.e. " + RestrictedCiphers.CipherStrength.fromOrdinal(disabledCiphers));
		int[] ids;
		// For example, 2 selects the same 128-bit list that init uses when no suites are given.
		switch (disabledCiphers) {
		case 0:
			ids = SSLFactory_jsse.supportedCipherSuites;
			break;
		case 1:
			ids = SSLFactory_jsse.cipherSuitesWithoutExportAndWeaker;
			break;
		case 2:
			ids = SSLFactory_jsse.cipherSuitesWithoutBelow128Bit;
			break;
		case 3:
			ids = SSLFactory_jsse.cipherSuitesWithout128BitAndBelow;
			break;
		case 4:
			ids = SSLFactory_jsse.cipherSuitesWithoutBelow256Bit;
			break;
		default:
			// Unknown values and conversion failures both surface as IllegalArgumentException, and
			// cipherSuites keeps its previous value.
			throw new IllegalArgumentException("Unknown option " + disabledCiphers);
		}
		try {
			cipherSuites = JSSEUtil.convertCiphers(ids);
		} catch (AXSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int getDisabledCiphers() {
		return disabledCiphers;
	}
}
