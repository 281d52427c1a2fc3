package com.tibco.security.audit;

/**
 * Makes writers; the audit log server hands one out for its default log.
 */
public interface LogWriterFactory {

	/** Returns a writer named name, ready for doAppend. */
	LogWriter createWriter(String name) throws AuditSecurityException;
}
