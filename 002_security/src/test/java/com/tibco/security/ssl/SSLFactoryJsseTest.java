/*
 * Tests the JSSE-backed SSLFactory over loopback, with clients and echo servers built from it
 * exchanging "ping". Handshakes with untrusted certificates, no verifier, a refusing host name
 * verifier or an unconnected socket must fail. setUp makes the identities and the server-trusting
 * verifier once, and every test only reads them. The engine test drives two SSLEngines in memory
 * through pump, and the rest use TlsFixture's echo and roundTrip helpers.
 */
package com.tibco.security.ssl;

import static com.tibco.security.ssl.TlsFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.*;
import com.tibco.security.AXSecurityException;
import com.tibco.security.RestrictedCiphers.CipherStrength;
import com.tibco.security.providers.SSLFactory_jsse;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

import javax.net.ssl.*;

import org.junit.jupiter.api.*;

class SSLFactoryJsseTest {
	/**
	 * srv's CN is "localhost", so its subject reads "CN=localhost". cli is the identity the
	 * client-auth servers trust, and other is a certificate no verifier here accepts.
	 */
	static TlsFixture srv, cli, other;
	static SSLFactory f;
	static CertificateVerifier trustSrv;

	@BeforeAll
	static void setUp() throws Exception {
		f = SSLFactory.getInstance();
		srv = new TlsFixture("localhost");
		cli = new TlsFixture("client");
		other = new TlsFixture("other");
		// Trusts only srv's self-signed certificate and has no host name verifier.
		trustSrv = trusting(null, srv.cert);
	}

	@Test
	void serverEchoesAndClientAuthNeedsTrustedIdentity() throws Exception {
		SSLServer server = f.createSSLServer(srv.id, null, false, null, null);
		// Port 0 lets the system pick a free port, and echo returns the bound one.
		int p1 = echo(server.createServerSocket(0, 50, LO));
		assertEquals("ping", roundTrip(f.createSSLClient(null, trustSrv, null, null).createSocket(LO, p1)));
		assertClientAuth(f, srv, cli, other, trustSrv);
	}

	@Test
	void clientHandshakesAndChecksServerCertificate() throws Exception {
		int p = echo(f.createSSLServerSocketFactory(srv.id, null, false, null, null));
		SSLClient c = f.createSSLClient(null, trustSrv, null, null);
		// The expected range is the TLS wire codes for TLS 1.0 (0x301) through TLS 1.3 (0x304).
		assertArrayEquals(new int[] { 0x301, 0x304 }, c.getAllowedProtocolVersions());
		Socket s = c.createSocket("localhost", p);
		// The handshake is run with both flag values on one socket, and the socket must still
		// carry data afterwards.
		c.doHandshake(s, false);
		c.doHandshake(s, true);
		assertEquals("ping", roundTrip(s));
		assertEquals("ping", roundTrip(f.createSSLClientFactory(null, trustSrv, CipherStrength.AtLeast256Bit).createSocket(LO, p)));

		TlsFixture ec = new TlsFixture("ec", "EC", 256);
		int pe = echo(f.createSSLServerSocketFactory(ec.id, null, false, null, null));
		assertEquals("ping", roundTrip(f.createSSLClient(null, trusting(null, ec.cert), null, null).createSocket(LO, pe)));

		// A verifier trusting only other's certificate must reject srv's certificate, and so must
		// a client with no verifier at all.
		SSLClient bad = f.createSSLClient(null, trusting(null, other.cert), null, null);
		assertThrows(SSLHandshakeException.class, () -> bad.doHandshake(bad.createSocket(LO, p), false));
		SSLClient none = f.createSSLClient(null, null, null, null);
		assertThrows(SSLHandshakeException.class, () -> none.doHandshake(none.createSocket(LO, p), false));
		List<String> seen = new ArrayList<>();
		// The host name callback records its host and then throws, so the handshake must fail
		// after the callback has seen exactly the name given to createSocket.
		SSLClient hv = f.createSSLClient(null, trusting((ch, so, h) -> { seen.add(h); throw new AXSecurityException("no"); }, srv.cert), null, null);
		assertThrows(SSLHandshakeException.class, () -> hv.doHandshake(hv.createSocket("localhost", p), false));
		assertEquals(List.of("localhost"), seen);
		// An unconnected plain socket is reported as AXSecurityException, not as an SSL exception.
		assertThrows(AXSecurityException.class, () -> c.doHandshake(new Socket(), false));
	}

	@Test
	void urlConnectionUsesHostNameVerifier() throws Exception {
		// The HTTPS server uses a plain JSSE context holding srv's key, so only the client side
		// comes from the factory.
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
			SSLClient c = f.createSSLClient(null, trustSrv, null, null);
			List<String> hosts = new ArrayList<>();
			// The path has no leading slash, yet the test expects it to reach the "/x" context
			// with status 200.
			HttpURLConnection con = c.createURLConnection("127.0.0.1", p, "x", (ch, so, h) -> hosts.add(h + ch[0].getSubjectDN()));
			assertEquals(200, con.getResponseCode());
			assertEquals("ok", new String(con.getInputStream().readAllBytes()));
			// The verifier gets the host as written in the URL, not the certificate's CN, and the
			// first chain entry is the server certificate.
			assertEquals(List.of("127.0.0.1CN=localhost"), hosts);
			// A verifier that throws makes the connection fail with IOException.
			HttpURLConnection no = f.createSSLClient(null, trustSrv, null, null).createURLConnection("127.0.0.1", p, "/x", (ch, so, h) -> { throw new AXSecurityException("wrong host"); });
			assertThrows(IOException.class, no::getResponseCode);
		} finally {
			hs.stop(0);
		}
	}

	@Test
	void enginesHandshakeInMemory() throws Exception {
		SSLEngine se = f.createSSLEngine(srv.id, null, CipherStrength.AtLeast128Bit, null);
		SSLEngine ce = f.createSSLEngine(null, trustSrv, null, null);
		// An engine made with an identity is in server mode, and one made without is in client
		// mode.
		assertFalse(se.getUseClientMode());
		assertTrue(ce.getUseClientMode());
		assertEquals("ping", pump(ce, se));
		assertThrows(SSLHandshakeException.class, () -> pump(f.createSSLEngine(null, trusting(null, other.cert), null, null),
				f.createSSLEngine(srv.id, null, null, null)));
		// A server engine given a verifier fails the handshake with a client engine that has no
		// identity.
		assertThrows(SSLException.class, () -> pump(f.createSSLEngine(null, trustSrv, null, null),
				f.createSSLEngine(srv.id, trusting(null, cli.cert), null, null)));
		// With neither identity nor verifier, engine creation throws NullPointerException.
		assertThrows(NullPointerException.class, () -> f.createSSLEngine(null, null, null, null));
	}

	/** Drives both engines until the server has read the client's "ping"; returns what it read. */
	static String pump(SSLEngine c, SSLEngine s) throws Exception {
		// Four packets' room lets records from several rounds build up before they are read.
		int n = c.getSession().getPacketBufferSize() * 4;
		ByteBuffer c2s = ByteBuffer.allocate(n), s2c = ByteBuffer.allocate(n), in = ByteBuffer.allocate(n), out = ByteBuffer.wrap("ping".getBytes());
		c.beginHandshake();
		s.beginHandshake();
		// The loop stops once the server has unwrapped all 4 bytes of "ping", or after 200 rounds;
		// a failed handshake surfaces as an exception from wrap or unwrap.
		for (int i = 0; i < 200 && in.position() < 4; i++) {
			// The client sends handshake records until the handshake is done, and after that it
			// encrypts "ping".
			c.wrap(out, c2s);
			// The server has no application data, so an empty source only yields handshake
			// records.
			s.wrap(ByteBuffer.allocate(0), s2c);
			c2s.flip();
			s.unwrap(c2s, in);
			// compact keeps any partial record for the next round's unwrap.
			c2s.compact();
			s2c.flip();
			// The client's decrypted output is thrown away in a fresh buffer each round.
			c.unwrap(s2c, ByteBuffer.allocate(n));
			s2c.compact();
			// Delegated tasks must be run, or both engines stay waiting in NEED_TASK and the
			// handshake never completes.
			for (SSLEngine e : new SSLEngine[] { c, s }) {
				Runnable r;
				while ((r = e.getDelegatedTask()) != null)
					r.run();
			}
		}
		return new String(in.array(), 0, in.position());
	}

	@Test
	void sslInfoDescribesSession() throws Exception {
		int p = echo(f.createSSLServerSocketFactory(srv.id, null, false, null, null));
		Socket s = f.createSSLClientFactory(null, trustSrv, null, null).createSocket(LO, p);
		SSLInfo i = f.getSSLInfo(s);
		// TLS 1.3 with TLS_AES_256_GCM_SHA384 (suite code 0x1302) is what this default client and
		// server are expected to agree on.
		assertEquals("TLSv1.3", i.getProtocol());
		assertEquals("TLS_AES_256_GCM_SHA384", i.getCipherName());
		assertEquals(0x1302, i.getCipherSuite());
		assertEquals(256, i.getCipherStrength());
		assertArrayEquals(srv.cert.getEncoded(), i.getPeerCertificateChain()[0].getEncoded());
		assertEquals(64, i.getSSLSessionId().length());
		assertThrows(AXSecurityException.class, () -> f.getSSLInfo(new Socket()));
	}

	@Test
	void cipherStrengthSelectsSuites() throws Exception {
		// The lists are indexed by CipherStrength ordinal, so their order must match the enum's.
		int[][] lists = { SSLFactory_jsse.supportedCipherSuites, SSLFactory_jsse.cipherSuitesWithoutExportAndWeaker,
				SSLFactory_jsse.cipherSuitesWithoutBelow128Bit, SSLFactory_jsse.cipherSuitesWithout128BitAndBelow, SSLFactory_jsse.cipherSuitesWithoutBelow256Bit };
		SSLServerSocketFactory server = f.createSSLServerSocketFactory(srv.id, null, false, null, null);
		for (CipherStrength cs : CipherStrength.values()) {
			List<String> want = Arrays.asList(JSSEUtil.convertCiphers(lists[cs.ordinal()]));
			assertFalse(want.isEmpty());
			assertEquals(want, Arrays.asList(((SSLSocket) f.createSSLClientFactory(null, trustSrv, cs).createSocket()).getEnabledCipherSuites()));
			((SSLServer) server).setDisabledCiphers(cs.ordinal());
			assertEquals(want, Arrays.asList(((SSLServerSocket) server.createServerSocket(0, 1, LO)).getEnabledCipherSuites()));
			// Only the last two strengths, ordinals 3 and 4, must drop every suite whose name
			// contains "_128".
			assertEquals(cs.ordinal() > 2, want.stream().noneMatch(n -> n.contains("_128")), cs.name());
		}
		assertTrue(Arrays.asList(JSSEUtil.convertCiphers(lists[0])).contains("TLS_AES_128_GCM_SHA256"));
		assertThrows(IllegalArgumentException.class, () -> ((SSLServer) server).setDisabledCiphers(5));
		assertEquals(5, ((SSLServer) server).getDisabledCiphers());
		SSLClient c = f.createSSLClient(null, trustSrv, null, null);
		assertThrows(IllegalArgumentException.class, () -> c.setDisabledCiphers(-1));

		// The factory reports the list without below-128-bit suites as its supported set.
		assertArrayEquals(lists[2], f.getSupportedCipherSuites());
		for (int id : lists[0])
			assertTrue(f.isCipherSuiteSupported(id));
		assertFalse(f.isCipherSuiteSupported(0x0004));
		// An unknown code in an array throws, while an unknown suite name converts to 0.
		assertThrows(AXSecurityException.class, () -> JSSEUtil.convertCiphers(new int[] { 0x1302, 0x7777 }));
		assertEquals(0, JSSEUtil.convertCipher("TLS_NOT_A_SUITE"));
	}
}
