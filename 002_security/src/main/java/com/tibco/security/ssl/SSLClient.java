package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * An SSL client socket factory made by SSLFactory.createSSLClient for an optional identity and a
 * verifier of the server's certificates.
 */
public interface SSLClient {
	Socket createSocket(String host, int port) throws IOException, UnknownHostException;

	Socket createSocket(InetAddress address, int port) throws IOException;

	/** Layers SSL over a connected socket, named by its peer address. */
	Socket createSocket(Socket socket) throws AXSecurityException, IOException;

	Socket createSocket(Socket socket, String host, int port) throws AXSecurityException, IOException;

	/** An https connection to host:443 whose host name is checked by verifier. */
	HttpURLConnection createURLConnection(String host, HostNameVerifier verifier) throws AXSecurityException, IOException;

	HttpURLConnection createURLConnection(InetAddress host, HostNameVerifier verifier) throws AXSecurityException, IOException;

	HttpURLConnection createURLConnection(String host, int port, HostNameVerifier verifier) throws AXSecurityException, IOException;

	HttpURLConnection createURLConnection(InetAddress host, int port, HostNameVerifier verifier) throws AXSecurityException, IOException;

	HttpURLConnection createURLConnection(String host, int port, String path, HostNameVerifier verifier) throws AXSecurityException, IOException;

	/** Runs the handshake on an SSL socket; startFresh first invalidates its session. */
	void doHandshake(Socket socket, boolean startFresh) throws AXSecurityException, IOException;

	SSLInfo getSSLInfo(Socket socket) throws AXSecurityException;

	void setAllowedProtocolVersions(int minVersion, int maxVersion) throws AXSecurityException;

	int[] getAllowedProtocolVersions() throws AXSecurityException;

	/** Session cache lifetime in seconds; 0 means no limit. */
	void setMaxSessionCachedLife(int seconds) throws AXSecurityException;

	int getMaxSessionCachedLife();

	/** Restricts the suites of later sockets to a RestrictedCiphers.CipherStrength ordinal. */
	void setDisabledCiphers(int disabledCiphers);

	int getDisabledCiphers();
}
