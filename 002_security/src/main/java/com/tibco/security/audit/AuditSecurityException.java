package com.tibco.security.audit;

/**
 * Failure in audit logging: a writer that cannot be prepared or cannot take an event.
 */
public class AuditSecurityException extends Exception {

	public AuditSecurityException(String message) {
		super(message);
	}

	public AuditSecurityException(Throwable cause) {
		super(cause);
	}
}
