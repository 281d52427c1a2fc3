/*
 * Tests DefaultLogger by registering two recording writers and checking that each logEvent
 * overload builds one LoggingEvent, hands that same instance to every writer, and fills the
 * operation, resource and entity-name fields according to where the overload takes its arguments.
 * The second test checks two things. Writers are keyed by name, so a later writer with an existing
 * name replaces the earlier one. A logger with no writers prints a notice to standard error and
 * delivers nothing.
 */
package com.tibco.security.audit.client.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.audit.LogWriter;
import com.tibco.security.audit.LoggingEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class DefaultLoggerTest {
	/**
	 * LogWriter that keeps every appended event in arrival order so the tests can inspect exactly
	 * what the logger sent; init and close do nothing.
	 */
	static class Rec implements LogWriter {
		final String name; final List<LoggingEvent> got = new ArrayList<>();
		Rec(String n) { name = n; }
		public String getName() { return name; }
		public void init() {}
		public void doAppend(LoggingEvent e) { got.add(e); }
		public void close() {}
	}

	Rec a = new Rec("a"), b = new Rec("b");

	/**
	 * Requires both writers to hold the same count and the identical last object, so a logger that
	 * built or copied a separate event per writer fails here.
	 */
	LoggingEvent last() {
		assertEquals(a.got.size(), b.got.size());
		LoggingEvent e = a.got.get(a.got.size() - 1);
		assertSame(e, b.got.get(b.got.size() - 1));
		return e;
	}

	/**
	 * Compares the four fields that vary between overloads; a null expectation means that overload
	 * must leave the field unset.
	 */
	static void check(LoggingEvent e, int op, String res, String existing, String neu) {
		assertEquals(op, e.getM_operation());
		assertEquals(res, e.getM_operationResoource());
		assertEquals(existing, e.getM_existingIDEntityName());
		assertEquals(neu, e.getM_newIDEntityName());
	}

	@Test
	void eachOverloadDeliversOneEventToEveryWriter() throws Exception {
		DefaultLogger l = new DefaultLogger("x");
		l.addLogWriter(a);
		l.addLogWriter(b);
		l.logEvent("app", "u", 5, "res", true, "m", "cat");
		LoggingEvent e = last();
		check(e, 5, "res", null, null);
		assertEquals("app", e.getM_appId());
		assertEquals("u", e.getM_executingUser());
		assertEquals("m", e.getM_appMessage());
		assertEquals("cat", e.getM_category());
		assertTrue(e.isM_operationStatus());
		assertEquals(Thread.currentThread().getName(), e.getM_threadName());
		assertNotNull(e.getM_timeStamp());
		l.logEvent("app", "u", false, "m", "cat");
		// With no operation code and no name, the overload records operation 21 and no resource.
		check(last(), 21, null, null, null);
		assertFalse(last().isM_operationStatus());
		// A single String before the status becomes the resource, with operation 22.
		l.logEvent("app", "u", "dlg", true, "m", "cat");
		check(last(), 22, "dlg", null, null);
		// Name then code: the name lands in the new-entity field, so code 8 gives new "ent" and
		// existing null.
		l.logEvent("app", "u", "ent", 8, true, "m", "cat");
		check(last(), 8, null, null, "ent");
		// Name, name, code: the first name goes to existing and the second to new, for each code
		// in this list.
		for (int op : new int[] {3, 4, 5, 6, 7, 9, 25, 26, 27, 28, 29}) {
			l.logEvent("app", "u", "old", "new", op, true, "m", "cat");
			check(last(), op, null, "old", "new");
		}
		// Name, code, name maps differently: the trailing name becomes the resource, the leading
		// one the new entity, and existing stays null.
		for (int op : new int[] {10, 11, 23, 24, 30, 31}) {
			l.logEvent("app", "u", "old", op, "new", true, "m", "cat");
			check(last(), op, "new", null, "old");
		}
		// Code 1 is in neither list, and with this overload it keeps neither name.
		l.logEvent("app", "u", "old", "new", 1, true, "m", "cat");
		check(last(), 1, null, null, null);
		// The overload with two booleans also sets the operation flag.
		l.logEvent("app", "u", "res", 7, true, true, "m", "cat");
		check(last(), 7, "res", null, null);
		assertTrue(last().isM_operationFlag());
		// 1+1+1+1 single calls, 11 and 6 looped calls, then 2 more give 23 events per writer.
		assertEquals(23, a.got.size());
	}

	@Test
	void sameNameReplacesAndNoWriterDropsWithNote() throws Exception {
		DefaultLogger l = new DefaultLogger("x");
		Rec a2 = new Rec("a");
		l.addLogWriter(a);
		// Adding the same writer twice and then a different writer also named "a" leaves a single
		// entry, the last one added.
		l.addLogWriter(a);
		l.addLogWriter(a2);
		assertEquals(List.of(a2), Collections.list(l.getAllWriters()));
		l.logEvent("app", "u", true, "m", "cat");
		// The replaced writer receives nothing after being displaced.
		assertEquals(0, a.got.size());
		assertEquals(1, a2.got.size());
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes the message reach the buffer immediately; restoring System.err in
		// finally keeps later output normal even if logEvent throws.
		System.setErr(new PrintStream(buf, true));
		try {
			new DefaultLogger("y").logEvent("app", "u", true, "m", "cat");
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().contains("No Writers have been added for Audit Log"));
	}
}
