/*
 * Tests SSLFactory once the BC FIPS host is started, where getInstance must return
 * SSLFactory_bcfips. setUp makes three EC identities with self-signed certificates whose DNS name
 * equals the CN, and trustSrv trusts only the server certificate. The tests start echo servers
 * through TlsFixture helpers, connect over loopback and check enabled protocols and cipher lists,
 * client authentication, server-name checks, in-memory SSLEngine handshakes and session info.
 */
package com.tibco.security.ssl;

import static com.tibco.security.impl.bouncycastle.BcfipsHost.*;
import static com.tibco.security.ssl.TlsFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.*;
import com.tibco.security.RestrictedCiphers.CipherStrength;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.bouncycastle.BcfipsHost;
import com.tibco.security.providers.SSLFactory_bcfips;
import com.tibco.security.ssl.O0OO.JsseSSLServerFactory;
import com.tibco.security.ssl.util.JSSEUtil;

import java.io.IOException;
import java.net.Socket;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.*;

import javax.net.ssl.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.*;

class SSLFactoryBcfipsTest {
	static SSLFactory f;
	static Identity srv, cli, other;
	static Cert srvCert, cliCert, otherCert;
	static CertificateVerifier trustSrv;

	/**
	 * Returns the identity and writes its certificate into out[0], the same array that init
	 * receives as the chain. Validity runs from 60000 ms before now for one day, and the
	 * subjectAlternativeName DNS entry equals cn, so only the "localhost" identity matches a
	 * connection to localhost.
	 */
	static Identity id(String cn, Cert[] out) throws Exception {
		KeyPair kp = keyPair();
		X500Name n = new X500Name("CN=" + cn);
		long now = System.currentTimeMillis();
		X509Certificate c = new JcaX509CertificateConverter().setProvider("BCFIPS").getCertificate(new JcaX509v3CertificateBuilder(n, BigInteger.ONE,
				new Date(now - 60000), new Date(now + 86400000L), n, kp.getPublic())
				.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, cn)))
				.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider("BCFIPS").build(kp.getPrivate())));
		out[0] = CertFactory.createCert(c);
		Identity id = SecurityVendor.getInstance().allocateIdentity();
		id.init(PKFactory.createPK(kp.getPrivate()), TlsFixture.PW, out, "a");
		return id;
	}

	@BeforeAll
	static void setUp() throws Exception {
		BcfipsHost.start();
		f = SSLFactory.getInstance();
		assertTrue(f instanceof SSLFactory_bcfips);
		Cert[] c = new Cert[1];
		srv = id("localhost", c);
		srvCert = c[0];
		cli = id("client", c = new Cert[1]);
		cliCert = c[0];
		other = id("other", c = new Cert[1]);
		otherCert = c[0];
		// trustSrv accepts the srv certificate only, so connecting to another identity's server
		// must fail.
		trustSrv = trusting(null, srvCert);
	}

	@Test
	void serverEchoesAndClientAuthNeedsTrustedIdentity() throws Exception {
		SSLServer server = f.createSSLServer(srv, null, false, null, null);
		SSLServerSocket ss = (SSLServerSocket) server.createServerSocket(0, 50, LO);
		// The server enables every SUPPORTED_PROTOCOLS entry except SSLv2Hello.
		assertEquals(Arrays.stream(JsseSSLServerFactory.SUPPORTED_PROTOCOLS).filter(p -> !p.equals("SSLv2Hello")).toList(), List.of(ss.getEnabledProtocols()));
		int p1 = echo(ss);
		assertEquals("ping", roundTrip(f.createSSLClient(null, trustSrv, null, null).createSocket("localhost", p1)));
		CertificateVerifier trustCli = trusting(null, cliCert);
		// AtLeast256Bit narrows the enabled suites to cipherSuitesWithoutBelow256Bit.
		SSLServerSocketFactory strong = f.createSSLServerSocketFactory(srv, trustCli, CipherStrength.AtLeast256Bit);
		assertEquals(List.of(JSSEUtil.convertCiphers(SSLFactory_bcfips.cipherSuitesWithoutBelow256Bit)),
				List.of(((SSLServerSocket) strong.createServerSocket(0, 1, LO)).getEnabledCipherSuites()));
		// Both factories demand a client certificate that trustCli accepts: a client without an
		// identity fails with IOException, and the cli identity succeeds.
		for (SSLServerSocketFactory ssf : new SSLServerSocketFactory[] { f.createSSLServerSocketFactory(srv, trustCli, true, null, null), strong }) {
			int p = echo(ssf);
			assertThrows(IOException.class, () -> roundTrip(f.createSSLClientFactory(null, trustSrv, null, null).createSocket("localhost", p)));
			assertEquals("ping", roundTrip(f.createSSLClientFactory(cli, trustSrv, null, null).createSocket("localhost", p)));
		}
	}

	@Test
	void clientHandshakesAndChecksServer() throws Exception {
		int p = echo(f.createSSLServerSocketFactory(srv, null, false, null, null));
		SSLClient c = f.createSSLClient(null, trustSrv, null, null);
		Socket s = c.createSocket("localhost", p);
		c.doHandshake(s, false);
		assertEquals("ping", roundTrip(s));
		// bad trusts only otherCert, so its handshake with the srv server fails.
		SSLClient bad = f.createSSLClient(null, trusting(null, otherCert), null, null);
		assertThrows(IOException.class, () -> bad.doHandshake(bad.createSocket("localhost", p), false));
		int po = echo(f.createSSLServerSocketFactory(other, null, false, null, null));
		// Against the "other" server, the name passed with a pre-connected socket matches the
		// certificate's DNS entry, so the round trip succeeds.
		assertEquals("ping", roundTrip(bad.createSocket(new Socket(LO, po), "other", po)));
		IOException e = assertThrows(IOException.class, () -> bad.doHandshake(bad.createSocket("localhost", po), false));
		// The same server reached as "localhost" fails, and the cause names the mismatched host.
		assertTrue(String.valueOf(e.getCause()).contains("name localhost"), e.toString());
	}

	@Test
	void enginesHandshakeInMemory() throws Exception {
		SSLEngine se = f.createSSLEngine(srv, null, CipherStrength.AtLeast128Bit, null);
		assertFalse(se.getUseClientMode());
		// pump from SSLFactoryJsseTest drives a client engine and a server engine against each
		// other in memory and returns the echoed text.
		assertEquals("ping", SSLFactoryJsseTest.pump(f.createSSLEngine(null, trustSrv, null, null), se));
		// The server engine verifies clients with a cliCert verifier, but the client engine has no
		// identity, so the handshake fails.
		assertThrows(SSLException.class, () -> SSLFactoryJsseTest.pump(f.createSSLEngine(null, trustSrv, null, null),
				f.createSSLEngine(srv, trusting(null, cliCert), null, null)));
		// Passing neither identity nor verifier throws NullPointerException.
		assertThrows(NullPointerException.class, () -> f.createSSLEngine(null, null, null, null));
	}

	@Test
	void sslInfoDescribesSession() throws Exception {
		int p = echo(f.createSSLServerSocketFactory(srv, null, false, null, null));
		SSLInfo i = f.getSSLInfo(f.createSSLClientFactory(null, trustSrv, null, null).createSocket("localhost", p));
		// With default settings this session negotiates TLSv1.3 and the named suite; the test pins
		// its numeric code and its 128-bit strength.
		assertEquals("TLSv1.3", i.getProtocol());
		assertEquals("TLS_AES_128_CCM_8_SHA256", i.getCipherName());
		assertEquals(0x1305, i.getCipherSuite());
		assertEquals(128, i.getCipherStrength());
		assertArrayEquals(srvCert.getEncoded(), i.getPeerCertificateChain()[0].getEncoded());
	}
}
