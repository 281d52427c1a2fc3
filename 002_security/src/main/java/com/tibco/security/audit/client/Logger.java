package com.tibco.security.audit.client;

import com.tibco.security.audit.AuditSecurityException;
import com.tibco.security.audit.LogWriter;

import java.util.Enumeration;

/**
 * Audit logger: each logEvent builds one event and hands it to every registered writer.
 */
public interface Logger {

	Enumeration<LogWriter> getAllWriters();

	/** Registers writer under its name, replacing a different writer of the same name. */
	void addLogWriter(LogWriter writer) throws AuditSecurityException;

	void logEvent(String applicationId, String userName, int operation, String operationResource,
			boolean status, String message, String category) throws AuditSecurityException;

	/** Operation 21. */
	void logEvent(String applicationId, String userName, boolean status, String message,
			String category) throws AuditSecurityException;

	/** Operation 22; the delegatee is the operation resource. */
	void logEvent(String applicationId, String userName, String delegateeName, boolean status,
			String message, String category) throws AuditSecurityException;

	void logEvent(String applicationId, String userName, String entityName, int operation,
			boolean status, String message, String category) throws AuditSecurityException;

	void logEvent(String applicationId, String userName, String existingIDEntityName,
			String newEntityName, int operation, boolean status, String message, String category)
			throws AuditSecurityException;

	void logEvent(String applicationId, String userName, String existingIDEntityName,
			int operation, String newEntityName, boolean status, String message, String category)
			throws AuditSecurityException;

	void logEvent(String applicationId, String userName, String operationResource, int operation,
			boolean status, boolean flag, String message, String category)
			throws AuditSecurityException;
}
