package com.tibco.security.ssl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;

import java.net.Socket;

/**
 * A custom check of the server's host name against its certificate chain. It accepts by returning
 * and rejects by throwing.
 */
public interface HostNameVerifier {
	/**
	 * @param peerChain the server's certificates, its own first
	 * @param socket    the connection when known, else null
	 * @param hostName  the host the client asked for
	 */
	void verify(Cert[] peerChain, Socket socket, String hostName) throws AXSecurityException;
}
