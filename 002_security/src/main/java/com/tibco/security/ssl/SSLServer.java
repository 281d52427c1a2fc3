package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An SSL server socket factory made by SSLFactory.createSSLServer for an identity. Every server
 * socket it creates gets its cipher suites, protocols and client-auth setting.
 */
public interface SSLServer {
	ServerSocket createServerSocket(int port) throws IOException;

	ServerSocket createServerSocket(int port, int backlog) throws IOException;

	ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException;

	/** Accepts the next connection on a server socket this server created. */
	Socket accept(ServerSocket s) throws AXSecurityException, IOException;

	/** Called with each accepted socket before it is used. */
	void postAccept(Socket s) throws AXSecurityException, IOException;

	SSLInfo getSSLInfo(Socket s) throws AXSecurityException;

	/** Restricts the suites of later sockets to a RestrictedCiphers.CipherStrength ordinal. */
	void setDisabledCiphers(int cipherStrength);

	int getDisabledCiphers();

	/** Narrows the protocols of later sockets to those of the given names that are supported. */
	void setAllowedProtocols(String[] protocols);
}
