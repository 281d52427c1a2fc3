/*
 * Checks vendor selection and the SSL debug stream. The static block turns on simple-logger debug
 * output for SSLClient only, so SSLServer gets no debug stream while SSLClient's stream writes log
 * lines.
 */
package com.tibco.security.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.AXSecurityException;
import com.tibco.security.providers.SSLFactory_jsse;
import com.tibco.security.ssl.A.DebugPrintStreams;

import java.io.*;

import org.junit.jupiter.api.Test;

class SSLFactoryVendorTest {
	static {
		System.setProperty("org.slf4j.simpleLogger.log.com.tibco.security.ssl.SSLClient", "debug");
	}

	@Test
	void unknownVendorRefusedThenJ2seGivesJsse() {
		// An unknown vendor name is refused, and its message quotes the name.
		AXSecurityException e = assertThrows(AXSecurityException.class, () -> SSLFactory.init("nope"));
		assertTrue(e.getMessage().contains("'nope'"), e.getMessage());
		// After the refused init, getInstance still gives the JSSE factory and returns the same
		// instance on every call.
		SSLFactory f = SSLFactory.getInstance();
		assertTrue(f instanceof SSLFactory_jsse);
		assertSame(f, SSLFactory.getInstance());
	}

	@Test
	void debugStreamWritesToLoggerOnlyWhenDebugIsOn() {
		assertNull(DebugPrintStreams.createDebugStream(SSLServer.class));
		PrintStream err = System.err;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The simple logger writes to System.err, which is captured here and restored in the
		// finally block.
		System.setErr(new PrintStream(bo, true));
		try {
			PrintStream ps = DebugPrintStreams.createDebugStream(SSLClient.class);
			ps.println("hello\r\n");
			ps.print("x");
		} finally {
			System.setErr(err);
		}
		String log = bo.toString();
		// The trailing CR and LF in the message are expected to be dropped, leaving only the
		// logger's own line end.
		assertTrue(log.contains("DEBUG com.tibco.security.ssl.SSLClient - hello\n"), log);
		assertTrue(log.contains("SSLClient - x"), log);
	}
}
