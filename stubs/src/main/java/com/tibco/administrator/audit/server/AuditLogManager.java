/*
 * Stand-in for the audit log server's AuditLogManager, which SimpleAuditLogWriter loads by name and
 * calls through two static methods. Written from that caller; the server itself cannot be had.
 * The server counts as initialized when the system property audit.log.file names its log file; its
 * default writers append one line per event to that file. The audit types (LogWriterFactory,
 * LogWriter, LoggingEvent) live in the module that depends on this one, so they are reached by name
 * through java.lang.reflect.Proxy.
 */
package com.tibco.administrator.audit.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Comparator;

public final class AuditLogManager {

	/** System property naming the file the default log is written to. */
	private static final String LOG_FILE_PROPERTY = "audit.log.file";

	private AuditLogManager() {
	}

	public static boolean isLogServerInitialized() {
		return System.getProperty(LOG_FILE_PROPERTY) != null;
	}

	/** Returns a com.tibco.security.audit.LogWriterFactory whose writers append to the log file. */
	public static Object getDefaultLogWriterFactory() throws ClassNotFoundException {
		if (!isLogServerInitialized()) {
			throw new IllegalStateException("Audit log server not initialized: " + LOG_FILE_PROPERTY + " not set");
		}
		Path file = Paths.get(System.getProperty(LOG_FILE_PROPERTY));
		ClassLoader loader = AuditLogManager.class.getClassLoader();
		Class<?> writerType = Class.forName("com.tibco.security.audit.LogWriter", false, loader);
		Class<?> factoryType = Class.forName("com.tibco.security.audit.LogWriterFactory", false, loader);
		return proxy(factoryType, "DefaultLogWriterFactory", (p, m, a) -> "createWriter".equals(m.getName())
				? proxy(writerType, (String) a[0], (wp, wm, wa) -> writerCall(file, (String) a[0], wm, wa))
				: null);
	}

	private static Object proxy(Class<?> type, String name, InvocationHandler calls) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "equals": return p == a[0];
			case "hashCode": return System.identityHashCode(p);
			case "toString": return name;
			default: return calls.invoke(p, m, a);
			}
		});
	}

	/** getName gives the writer's name, doAppend writes the event, init and close do nothing. */
	private static Object writerCall(Path file, String name, Method m, Object[] a) throws Exception {
		if ("getName".equals(m.getName())) {
			return name;
		}
		if ("doAppend".equals(m.getName())) {
			append(file, name, a[0]);
		}
		return null;
	}

	/** One line: the writer name, then each getM_/isM_ property of the event as name=value. */
	private static void append(Path file, String writer, Object event) throws Exception {
		StringBuilder line = new StringBuilder(writer);
		Method[] getters = event.getClass().getMethods();
		Arrays.sort(getters, Comparator.comparing(Method::getName));
		for (Method g : getters) {
			String n = g.getName();
			if (g.getParameterCount() == 0 && (n.startsWith("getM_") || n.startsWith("isM_"))) {
				line.append(' ').append(n.substring(n.indexOf('_') + 1)).append('=').append(g.invoke(event));
			}
		}
		line.append(System.lineSeparator());
		synchronized (AuditLogManager.class) {
			Files.write(file, line.toString().getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}
}
