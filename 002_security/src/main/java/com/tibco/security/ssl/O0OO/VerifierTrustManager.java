/*
 * Every trust check first builds a PKIX trust manager from the verifier's current trusted
 * certificates (pkix) and hands the chain to it. Server checks then run checkHostName with
 * whatever host the handshake session or engine reports, while client checks stop after PKIX.
 * getAcceptedIssuers lists the same certificates and returns an empty list if they cannot be
 * converted. Every rejection reaches JSSE as CertificateException, which ends the handshake.
 */
package com.tibco.security.ssl.O0OO;

import com.tibco.security.Cert;
import com.tibco.security.CertFactory;
import com.tibco.security.TrustedCerts;
import com.tibco.security.ssl.CertificateVerifier;
import com.tibco.security.ssl.DefaultCertificateVerifier;
import com.tibco.security.ssl.HostNameVerifier;

import java.io.PrintStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Trusts a peer chain when the JDK's PKIX trust manager finds it leads to the verifier's trusted
 * certificates. On the client side a DefaultCertificateVerifier's custom HostNameVerifier then
 * checks the server's chain against the host asked for. Without a verifier nothing is trusted.
 */
public class VerifierTrustManager extends X509ExtendedTrustManager {
	/**
	 * When null, pkix throws on every check, so no peer passes.
	 */
	private final CertificateVerifier verifier;
	private final PrintStream trace;

	/**
	 * @param verifier the certificates to trust; null trusts no peer
	 * @param trace    gets a line per checked certificate; may be null
	 */
	public VerifierTrustManager(CertificateVerifier verifier, PrintStream trace) {
		this.verifier = verifier;
		this.trace = trace;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Client chains get no host name step; only the PKIX result decides.
		pkix().checkClientTrusted(chain, authType);
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
		pkix().checkClientTrusted(chain, authType, socket);
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
		pkix().checkClientTrusted(chain, authType, engine);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		pkix().checkServerTrusted(chain, authType);
		// With neither socket nor engine, the host name verifier gets a null host.
		checkHostName(chain, null, null);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
		pkix().checkServerTrusted(chain, authType, socket);
		// During checkServerTrusted the handshake session is the only one available. If there is
		// none, or it has no peer host, the verifier gets a null host.
		SSLSession session = socket instanceof SSLSocket ? ((SSLSocket) socket).getHandshakeSession() : null;
		checkHostName(chain, socket, session == null ? null : session.getPeerHost());
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
		pkix().checkServerTrusted(chain, authType, engine);
		// Engines from JsseSSLEngineFactory are made without a peer host, so the host here is null
		// for them.
		checkHostName(chain, null, engine.getPeerHost());
	}

	public X509Certificate[] getAcceptedIssuers() {
		try {
			return trusted();
		} catch (CertificateException e) {
			return new X509Certificate[0];
		}
	}

	/**
	 * A null verifier, null TrustedCerts or null list all give an empty array. A certificate that
	 * cannot be converted throws instead.
	 */
	private X509Certificate[] trusted() throws CertificateException {
		TrustedCerts tc = verifier == null ? null : verifier.getTrustedCerts();
		Cert[] certs = tc == null ? null : tc.getCertificateList();
		if (certs == null)
			return new X509Certificate[0];
		X509Certificate[] x = new X509Certificate[certs.length];
		try {
			for (int i = 0; i < certs.length; i++)
				x[i] = certs[i].getCertificate();
		} catch (Exception e) {
			throw new CertificateException(e);
		}
		return x;
	}

	/**
	 * The JDK's PKIX trust manager over an in-memory store of the trusted certificates, built on
	 * each check so that certificates added to the verifier count.
	 */
	private X509ExtendedTrustManager pkix() throws CertificateException {
		if (verifier == null)
			throw new CertificateException("no certificate verifier: peer not trusted");
		try {
			// Loading with a null stream gives an empty in-memory store. Index-based aliases such
			// as trusted0 and trusted1 keep entries from overwriting each other.
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			X509Certificate[] certs = trusted();
			for (int i = 0; i < certs.length; i++) {
				ks.setCertificateEntry("trusted" + i, certs[i]);
				if (trace != null)
					trace.println("trusted: subject " + certs[i].getSubjectX500Principal() + ", issuer " + certs[i].getIssuerX500Principal());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(ks);
			// The first X509ExtendedTrustManager the PKIX factory offers is used.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509ExtendedTrustManager)
					return (X509ExtendedTrustManager) tm;
			}
			throw new CertificateException("no PKIX trust manager");
		} catch (CertificateException e) {
			// CertificateExceptions pass through unchanged; any other failure is wrapped, so JSSE
			// always sees a CertificateException.
			throw e;
		} catch (Exception e) {
			throw new CertificateException(e);
		}
	}

	private void checkHostName(X509Certificate[] chain, Socket socket, String host) throws CertificateException {
		// chain[0] is the peer's own certificate. It is traced before the verifier type is
		// checked, so every server check prints this line.
		if (trace != null)
			trace.println("peer: subject " + chain[0].getSubjectX500Principal() + ", issuer " + chain[0].getIssuerX500Principal());
		// Only a DefaultCertificateVerifier with a custom HostNameVerifier adds this step;
		// otherwise the PKIX result alone decides.
		if (!(verifier instanceof DefaultCertificateVerifier) || !((DefaultCertificateVerifier) verifier).hasCustomHostnameVerifier())
			return;
		HostNameVerifier hv = ((DefaultCertificateVerifier) verifier).getHostNameVerifier();
		try {
			// The whole chain is converted first, so a certificate that fails conversion also
			// rejects the server.
			Cert[] certs = new Cert[chain.length];
			for (int i = 0; i < chain.length; i++)
				certs[i] = CertFactory.createCert(chain[i]);
			hv.verify(certs, socket, host);
		} catch (Exception e) {
			// Anything the verifier throws, including its AXSecurityException rejections, becomes
			// a CertificateException whose message names the host.
			throw new CertificateException("host name verification failed for " + host + ": " + e, e);
		}
	}
}
