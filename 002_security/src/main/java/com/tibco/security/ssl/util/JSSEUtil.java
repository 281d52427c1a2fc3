package com.tibco.security.ssl.util;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.ssl.A.SSLInfoImpl;
import com.tibco.security.ssl.SSLFactory;
import com.tibco.security.ssl.SSLInfo;
import com.tibco.security.ssl.resources.SSLResources;

import java.net.Socket;
import java.security.cert.Certificate;
import java.util.MissingResourceException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Converts between cipher suite ids and JSSE suite names through the SSLResources table, and reads
 * the SSL details of a connected socket.
 */
public class JSSEUtil {
	private static final SSLResources RESOURCES = new SSLResources();

	private JSSEUtil() {
	}

	/**
	 * Maps each id to its suite name, then applies the include/exclude filter of
	 * SSLFactory.filter_ciphers. An id without a name is refused.
	 */
	public static String[] convertCiphers(int[] ids) throws AXSecurityException {
		String[] names = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			try {
				names[i] = RESOURCES.getString(String.valueOf(ids[i]));
			} catch (MissingResourceException e) {
				throw new AXSecurityException("unknown cipher suite " + ids[i], e);
			}
		}
		return SSLFactory.filter_ciphers.filter(names);
	}

	/**
	 * The id of a suite name, or 0 when the table has no such name. Rows that repeat a name give
	 * the id of the first.
	 */
	public static int convertCipher(String name) {
		for (String[] row : SSLResources.resources) {
			if (row[1].equals(name))
				return Integer.parseInt(row[0]);
		}
		return 0;
	}

	/**
	 * The suite, peer chain (null when the peer sent none), session id in hex, strength, suite
	 * name and protocol of an SSL socket; reading the session runs the handshake if none has run.
	 */
	public static SSLInfo getSSLInfo(Socket s) throws AXSecurityException {
		if (!(s instanceof SSLSocket))
			throw new AXSecurityException("socket must be a JSSE SSL socket!");
		SSLSession session = ((SSLSocket) s).getSession();
		String name = session.getCipherSuite();
		Cert[] chain = null;
		try {
			Certificate[] peer = session.getPeerCertificates();
			chain = new Cert[peer.length];
			for (int i = 0; i < peer.length; i++)
				chain[i] = CertFactory.createCert(peer[i]);
		} catch (SSLPeerUnverifiedException e) {
			chain = null;
		}
		StringBuilder id = new StringBuilder();
		for (byte b : session.getId())
			id.append(String.format("%02x", b));
		return new SSLInfoImpl(convertCipher(name), chain, id.toString(), strength(name), name, session.getProtocol());
	}

	/** The bulk cipher's key bits, read from the suite name. */
	static int strength(String name) {
		if (name.contains("AES_256") || name.contains("CHACHA20"))
			return 256;
		if (name.contains("3DES"))
			return 168;
		if (name.contains("_128"))
			return 128;
		if (name.contains("40"))
			return 40;
		if (name.contains("DES"))
			return 56;
		return 0;
	}
}
