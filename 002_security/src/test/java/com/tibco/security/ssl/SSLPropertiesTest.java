/*
 * Checks that the excludeCiphers and client ExplicitProtocols system properties narrow the suites
 * and protocols of both server and client sockets.
 */
package com.tibco.security.ssl;

import static com.tibco.security.ssl.TlsFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.net.ssl.*;

import org.junit.jupiter.api.Test;

class SSLPropertiesTest {
	static {
		// The exclude list is comma-separated regular expressions with spaces after the commas.
		// Both properties are set when the class loads, before the test makes its first factory
		// call.
		System.setProperty("com.tibco.security.ssl.excludeCiphers", ".*CBC.*, .*_128_.*");
		System.setProperty("com.tibco.security.ssl.client.ExplicitProtocols", "TLSv1.2");
	}

	@Test
	void excludedSuitesAndExplicitProtocolApply() throws Exception {
		SSLFactory f = SSLFactory.getInstance();
		TlsFixture srv = new TlsFixture("localhost");
		SSLServerSocketFactory ssf = f.createSSLServerSocketFactory(srv.id, null, false, null, null);
		SSLServerSocket ss = (SSLServerSocket) ssf.createServerSocket(0, 50, LO);
		SSLSocket s = (SSLSocket) f.createSSLClientFactory(null, trusting(null, srv.cert), null, null).createSocket(LO, echo(ss));
		for (String[] suites : new String[][] { ss.getEnabledCipherSuites(), s.getEnabledCipherSuites() }) {
			assertTrue(suites.length > 0);
			// No enabled suite on either side may match either excluded pattern.
			assertTrue(Arrays.stream(suites).noneMatch(n -> n.contains("CBC") || n.contains("_128_")), Arrays.toString(suites));
		}
		// The client offers only TLSv1.2, so that is what gets negotiated. With CBC and 128-bit
		// suites gone, an AES_256_GCM suite is chosen.
		assertArrayEquals(new String[] { "TLSv1.2" }, s.getEnabledProtocols());
		assertEquals("TLSv1.2", f.getSSLInfo(s).getProtocol());
		assertTrue(f.getSSLInfo(s).getCipherName().contains("AES_256_GCM"));
		assertEquals("ping", roundTrip(s));
	}
}
