/*
 * Tests that SimpleAuditLogWriter refuses init and doAppend until the audit.log.file system
 * property is set, wrapping an AuditSecurityException whose message is "Not Initialized". Once the
 * property is set, each appended event becomes one line in that file, starting with "Default " and
 * made of key=value pairs.
 */
package com.tibco.security.audit.client.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.audit.AuditSecurityException;
import com.tibco.security.audit.LoggingEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleAuditLogWriterTest {
	@TempDir
	Path dir;

	@Test
	void forwardsToServerDefaultWriterOnlyAfterInit() throws Exception {
		// Clearing the property first makes the uninitialised state hold even if something earlier
		// in the JVM set it.
		System.clearProperty("audit.log.file");
		assertFalse(SimpleAuditLogWriter.isLogServerInitialized());
		SimpleAuditLogWriter w = new SimpleAuditLogWriter("w");
		LoggingEvent e = new LoggingEvent("app", "cat", "u", 21, null, true, "hello");
		AuditSecurityException x = assertThrows(AuditSecurityException.class, () -> w.doAppend(e));
		assertInstanceOf(AuditSecurityException.class, x.getCause());
		assertEquals("Not Initialized", x.getCause().getMessage());
		assertThrows(AuditSecurityException.class, w::init);
		assertThrows(AuditSecurityException.class, () -> w.doAppend(e));

		Path log = dir.resolve("audit.log");
		System.setProperty("audit.log.file", log.toString());
		// Setting the property alone is enough for isLogServerInitialized to report true.
		assertTrue(SimpleAuditLogWriter.isLogServerInitialized());
		w.init();
		w.doAppend(e);
		w.doAppend(new LoggingEvent("app2", "cat", "u", "old", "new", 4, false, "bye"));
		List<String> lines = Files.readAllLines(log);
		assertEquals(2, lines.size());
		// Lines follow append order, so the first line holds the first event's fields.
		assertTrue(lines.get(0).startsWith("Default "));
		assertTrue(lines.get(0).contains("appId=app ") && lines.get(0).contains("appMessage=hello"));
		assertTrue(lines.get(0).contains("operation=21"));
		assertTrue(lines.get(1).contains("existingIDEntityName=old") && lines.get(1).contains("operation=4"));
	}
}
