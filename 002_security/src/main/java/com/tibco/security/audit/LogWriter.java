package com.tibco.security.audit;

/**
 * Destination for audit events. A logger keeps its writers by name.
 */
public interface LogWriter {

	/** The name the writer is registered under. */
	String getName();

	/** Prepares the writer; must succeed before doAppend. */
	void init() throws AuditSecurityException;

	/** Delivers one event. */
	void doAppend(LoggingEvent event) throws AuditSecurityException;

	/** Releases what the writer holds. */
	void close();
}
