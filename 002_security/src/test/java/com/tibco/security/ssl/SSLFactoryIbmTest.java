/*
 * Tests SSLFactory with the vendor system properties set to ibm, where getInstance must return
 * SSLFactory_ibm and the IBMJSSE provider must be present. Each TlsFixture holds an identity, its
 * certificate and a keystore, and trustSrv trusts only the server fixture. The tests cover echo
 * round trips, client authentication through assertClientAuth, server-certificate checks, an HTTPS
 * URL connection whose host-name verifier callback is recorded, session info, and protocol and
 * cipher limits on SSLServer and SSLClient.
 */
package com.tibco.security.ssl;

import static com.tibco.security.ssl.TlsFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.*;
import com.tibco.security.AXSecurityException;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.RestrictedCiphers.CipherStrength;
import com.tibco.security.providers.SSLFactory_ibm;
import com.tibco.security.ssl.O0OO.JsseSSLServerFactory;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.net.*;
import java.security.Security;
import java.util.*;

import javax.net.ssl.*;

import org.junit.jupiter.api.*;

class SSLFactoryIbmTest {
	static TlsFixture srv, cli, other;
	static SSLFactory f;
	static CertificateVerifier trustSrv;

	@BeforeAll
	static void setUp() throws Exception {
		// Both properties must be set before SSLFactory.getInstance, which picks the factory
		// class.
		System.setProperty(TIBCOSecurity.VENDOR_PROPERTY, "ibm");
		System.setProperty("com.tibco.jceProviderClass", "com.ibm.crypto.provider.IBMJCE");
		f = SSLFactory.getInstance();
		assertInstanceOf(SSLFactory_ibm.class, f);
		assertNotNull(Security.getProvider("IBMJSSE"));
		srv = new TlsFixture("localhost");
		cli = new TlsFixture("client");
		other = new TlsFixture("other");
		trustSrv = trusting(null, srv.cert);
	}

	@Test
	void serverEchoesAndClientAuthNeedsTrustedIdentity() throws Exception {
		int p1 = echo(f.createSSLServer(srv.id, null, false, null, null).createServerSocket(0, 50, LO));
		assertEquals("ping", roundTrip(f.createSSLClient(null, trustSrv, null, null).createSocket(LO, p1)));
		// assertClientAuth from TlsFixture runs the shared client-authentication checks with the
		// cli and other fixtures.
		assertClientAuth(f, srv, cli, other, trustSrv);
	}

	@Test
	void clientHandshakesAndChecksServerCertificate() throws Exception {
		int p = echo(f.createSSLServerSocketFactory(srv.id, null, false, null, null));
		SSLClient c = f.createSSLClient(null, trustSrv, null, null);
		Socket s = c.createSocket("localhost", p);
		c.doHandshake(s, false);
		// A second doHandshake call with true on the same socket still leaves the connection
		// usable for the echo.
		c.doHandshake(s, true);
		assertEquals("ping", roundTrip(s));
		SSLClient bad = f.createSSLClient(null, trusting(null, other.cert), null, null);
		// On this vendor, an untrusted server certificate surfaces as SSLHandshakeException.
		assertThrows(SSLHandshakeException.class, () -> bad.doHandshake(bad.createSocket(LO, p), false));
		// An unconnected socket is rejected with AXSecurityException.
		assertThrows(AXSecurityException.class, () -> c.doHandshake(new Socket(), false));
	}

	@Test
	void urlConnectionThroughIbmHandlerUsesHostNameVerifier() throws Exception {
		// The server side is a plain JSSE context built from srv's keystore, so only the client
		// side goes through the factory.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(srv.p12, PW);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer hs = HttpsServer.create(new InetSocketAddress(LO, 0), 0);
		hs.setHttpsConfigurator(new HttpsConfigurator(ctx));
		hs.createContext("/x", ex -> { ex.sendResponseHeaders(200, 2); ex.getResponseBody().write("ok".getBytes()); ex.close(); });
		hs.start();
		try {
			int p = hs.getAddress().getPort();
			List<String> hosts = new ArrayList<>();
			// The callback records the host plus the subject DN of the first chain certificate;
			// path "x" is given without a leading slash.
			HttpURLConnection con = f.createSSLClient(null, trustSrv, null, null).createURLConnection("127.0.0.1", p, "x", (ch, so, h) -> hosts.add(h + ch[0].getSubjectDN()));
			assertEquals(200, con.getResponseCode());
			assertEquals("ok", new String(con.getInputStream().readAllBytes()));
			assertEquals(List.of("127.0.0.1CN=localhost"), hosts);
			HttpURLConnection no = f.createSSLClient(null, trustSrv, null, null).createURLConnection("127.0.0.1", p, "/x", (ch, so, h) -> { throw new AXSecurityException("wrong host"); });
			// A verifier that throws AXSecurityException makes the request fail with IOException.
			assertThrows(IOException.class, no::getResponseCode);
		} finally {
			hs.stop(0);
		}
	}

	@Test
	void sslInfoDescribesSession() throws Exception {
		int p = echo(f.createSSLServerSocketFactory(srv.id, null, false, null, null));
		SSLInfo i = f.getSSLInfo(f.createSSLClientFactory(null, trustSrv, null, null).createSocket(LO, p));
		assertEquals("TLSv1.3", i.getProtocol());
		// The numeric suite must equal JSSEUtil's conversion of the negotiated suite name.
		assertEquals(JSSEUtil.convertCipher(i.getCipherName()), i.getCipherSuite());
		assertArrayEquals(srv.cert.getEncoded(), i.getPeerCertificateChain()[0].getEncoded());
	}

	@Test
	void suiteListsProtocolsAndClientLimits() throws Exception {
		SSLServer server = f.createSSLServer(srv.id, null, false, null, null);
		SSLServerSocket ss = (SSLServerSocket) server.createServerSocket(0, 1, LO);
		// By default the server enables the suites without those below 128 bits, and every
		// supported protocol.
		assertEquals(List.of(JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithoutBelow128Bit)), List.of(ss.getEnabledCipherSuites()));
		assertEquals(List.of(JsseSSLServerFactory.SUPPORTED_PROTOCOLS), List.of(ss.getEnabledProtocols()));
		// The unknown "TLSv9" is dropped, leaving only TLSv1.2 enabled; the AtLeast256Bit ordinal
		// narrows the suites to cipherSuitesWithoutBelow256Bit.
		server.setAllowedProtocols(new String[] { "TLSv1.2", "TLSv9" });
		server.setDisabledCiphers(CipherStrength.AtLeast256Bit.ordinal());
		ss = (SSLServerSocket) server.createServerSocket(0, 1, LO);
		assertEquals(List.of("TLSv1.2"), List.of(ss.getEnabledProtocols()));
		assertEquals(List.of(JSSEUtil.convertCiphers(SSLFactory_ibm.cipherSuitesWithoutBelow256Bit)), List.of(ss.getEnabledCipherSuites()));
		assertThrows(IllegalArgumentException.class, () -> server.setDisabledCiphers(5));
		// The test expects getDisabledCiphers to report 5 after the rejected call.
		assertEquals(5, server.getDisabledCiphers());

		assertArrayEquals(SSLFactory_ibm.supportedCipherSuites, f.getSupportedCipherSuites());
		SSLClient c = f.createSSLClient(null, trustSrv, null, null);
		// The client doubles as an SSLSocketFactory, and an unconnected socket from it enables
		// every supportedCipherSuites entry.
		assertEquals(List.of(JSSEUtil.convertCiphers(SSLFactory_ibm.supportedCipherSuites)), List.of(((SSLSocket) ((SSLSocketFactory) c).createSocket()).getEnabledCipherSuites()));
		assertArrayEquals(new int[] { 0x301, 0x304 }, c.getAllowedProtocolVersions());
		// The allowed protocol versions cannot be changed; setting them throws
		// UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> c.setAllowedProtocolVersions(0x303, 0x304));
		// The session lifetime reads -1 until it is set.
		assertEquals(-1, c.getMaxSessionCachedLife());
		c.setMaxSessionCachedLife(30);
		assertEquals(30, c.getMaxSessionCachedLife());
		// A negative disabled-cipher level is rejected.
		assertThrows(IllegalArgumentException.class, () -> c.setDisabledCiphers(-1));
	}
}
