/*
 * Shared fixtures for the SSL tests. Each instance makes a self-signed certificate through CSR,
 * puts its private key and certificate into an in-memory PKCS12 keystore, and loads those bytes
 * back as an Identity. Static helpers build verifiers that trust given certificates, check
 * client-auth servers, run loopback echo servers and do one ping round trip.
 */
package com.tibco.security.ssl;

import com.tibco.security.*;
import com.tibco.security.impl.OoOO.SecurityVendor;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.KeyStore;
import java.util.Date;

import javax.net.ServerSocketFactory;

/** Self-signed identities made through the project's CSR, loaded back from PKCS12, and an echo server. */
class TlsFixture {
	/**
	 * The same password protects the generated key, the keystore and the Identity load.
	 */
	static final char[] PW = "changeit".toCharArray();
	static final InetAddress LO = InetAddress.getLoopbackAddress();
	final Cert cert;
	final KeyStore p12;
	final Identity id;

	TlsFixture(String cn) throws Exception {
		this(cn, "RSA", 2048);
	}

	TlsFixture(String cn, String alg, int bits) throws Exception {
		CSR csr = CSR.getInstance();
		long now = System.currentTimeMillis();
		// The certificate is valid from one minute ago to one day (86400000 ms) ahead, and its
		// serial is the current time in milliseconds.
		cert = csr.generateSelfSignedCert(PW, bits, alg, new DN("CN=" + cn), new Date(now - 60000), new Date(now + 86400000L), BigInteger.valueOf(now));
		p12 = KeyStore.getInstance("PKCS12");
		// load(null, null) makes an empty keystore, which must happen before setKeyEntry.
		p12.load(null, null);
		// Stores the key under alias "k" with a one-certificate chain.
		p12.setKeyEntry("k", csr.getPrivateKey().getPrivateKey(PW).getPrivateKey(), PW, new java.security.cert.Certificate[] { cert.getCertificate() });
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		p12.store(bo, PW);
		id = SecurityVendor.getInstance().allocateIdentity();
		id.init(new ByteArrayInputStream(bo.toByteArray()), "PKCS12", PW);
	}

	/**
	 * hv may be null to skip host name checks.
	 */
	static CertificateVerifier trusting(HostNameVerifier hv, Cert... certs) throws Exception {
		TrustedCerts tc = SecurityVendor.getInstance().allocateTrustedCerts();
		tc.init(certs);
		return new DefaultCertificateVerifier(tc, hv);
	}

	/** With a verifier and client auth (both overloads): no identity and an untrusted one are refused, a trusted one accepted. */
	static void assertClientAuth(SSLFactory f, TlsFixture srv, TlsFixture cli, TlsFixture other, CertificateVerifier trustSrv) throws Exception {
		CertificateVerifier trustCli = trusting(null, cli.cert);
		// Both factory overloads are built with client auth and must behave the same.
		for (ServerSocketFactory ssf : new ServerSocketFactory[] { f.createSSLServerSocketFactory(srv.id, trustCli, true, null, null),
				f.createSSLServerSocketFactory(srv.id, trustCli, RestrictedCiphers.CipherStrength.AtLeast128Bit) }) {
			int p = echo(ssf);
			// With no client identity, or with an untrusted one, the server refuses the handshake,
			// so the round trip throws IOException.
			org.junit.jupiter.api.Assertions.assertThrows(IOException.class, () -> roundTrip(f.createSSLClientFactory(null, trustSrv, null, null).createSocket(LO, p)));
			org.junit.jupiter.api.Assertions.assertThrows(IOException.class, () -> roundTrip(f.createSSLClientFactory(other.id, trustSrv, null, null).createSocket(LO, p)));
			org.junit.jupiter.api.Assertions.assertEquals("ping", roundTrip(f.createSSLClientFactory(cli.id, trustSrv, null, null).createSocket(LO, p)));
		}
	}

	/** Accepts on 127.0.0.1 in a daemon thread and echoes one line per connection. */
	static int echo(ServerSocketFactory f) throws IOException {
		ServerSocket ss = f.createServerSocket(0, 50, LO);
		return echo(ss);
	}

	static int echo(ServerSocket ss) {
		// Each connection is handled in turn. An IOException from one client, such as a failed
		// handshake, is ignored, and the loop ends only once the server socket is closed.
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = ss.accept()) {
					// The timeout stops a silent client from blocking later connections for more
					// than 10 seconds.
					s.setSoTimeout(10000);
					String l = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					// If the client closes without sending a line, readLine gives null and "null"
					// is echoed back.
					s.getOutputStream().write((l + "\n").getBytes());
					s.getOutputStream().flush();
				} catch (IOException e) {
					if (ss.isClosed())
						return;
				}
			}
		});
		// As a daemon, the thread blocked in accept does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	/** Sends "ping", returns the echoed line and closes the socket. */
	static String roundTrip(Socket s) throws IOException {
		// The socket is closed whether the exchange succeeds or throws.
		try (s) {
			s.setSoTimeout(10000);
			s.getOutputStream().write("ping\n".getBytes());
			s.getOutputStream().flush();
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}
}
