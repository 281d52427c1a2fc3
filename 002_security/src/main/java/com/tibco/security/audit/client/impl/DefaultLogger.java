/*
 * Turns each logEvent call into a LoggingEvent and passes it to all registered writers. The
 * argument types and their order pick the overload, and the overload picks the LoggingEvent
 * constructor, which decides the fields that end up filled.
 */
package com.tibco.security.audit.client.impl;

import com.tibco.security.audit.AuditSecurityException;
import com.tibco.security.audit.LogWriter;
import com.tibco.security.audit.LoggingEvent;

import java.util.Hashtable;

public class DefaultLogger extends AbstractLogger {
	public DefaultLogger(String loggerName) {
		super(loggerName);
		// Creates the table that AbstractLogger needs before addLogWriter or appendToWriters can
		// work.
		this.writers = new Hashtable<String, LogWriter>();
	}
	
	/**
	 * The caller gives message before category, but LoggingEvent takes category second, so the
	 * arguments are reordered here.
	 */
	public void logEvent(String applicationId, String userName, int operation,
			String operationResource, boolean status, String message, String category) throws AuditSecurityException {
			appendToWriters(new LoggingEvent(applicationId,
					category,userName, operation, operationResource, status,
					message));
	}

	public void logEvent(String applicationId,
                             String userName, boolean status, String message, String category)
			throws AuditSecurityException {
			// Fixed operation code 21 with no resource.
			appendToWriters(new LoggingEvent(applicationId,category,
					userName, 21, null, status, message));					
	}

	public void logEvent(String applicationId,
			String userName, String delegateeName,
			boolean status, String message, String category) throws AuditSecurityException {	
			// Fixed operation code 22. The delegatee name is stored in the operationResource slot.
			appendToWriters(new LoggingEvent(applicationId, category,userName, 22,
					delegateeName, status, message));		
	}

	public void logEvent(String applicationId, String userName,
			String entityName, int operation, boolean status, String message, String category)
			throws AuditSecurityException {	
			// The entity name ends up in newIDEntityName through LoggingEvent's second
			// constructor.
			appendToWriters(new LoggingEvent(applicationId, category, userName, entityName, operation, status,
					message));	
	}	
	public void logEvent(String applicationId,
			String userName, String existingIDEntityName,String newEntityName, int operation,boolean status, String message, String category)
			throws AuditSecurityException {	
			appendToWriters(new LoggingEvent(applicationId, category, userName,existingIDEntityName, newEntityName, operation, status,
					message));	
	}

	/**
	 * Builds the same event as the overload above it. The only difference is whether operation
	 * comes before or after newEntityName in the parameter list. Both go through the constructor
	 * that reorders names by operation code.
	 */
	public void logEvent(String applicationId,
			String userName, String existingIDEntityName, int operation, String newEntityName, boolean status, String message, String category)
			throws AuditSecurityException {	
			appendToWriters(new LoggingEvent(applicationId, category, userName,existingIDEntityName, newEntityName, operation, status,
					message));	
	}
	
	public void logEvent(String applicationId, String userName,
			String operationResource, int operation, boolean status, boolean flag,  String message, String category)
		throws AuditSecurityException {	
		// The only overload that carries the boolean flag into the event.
		appendToWriters(new LoggingEvent(applicationId, category, userName,operationResource, operation, status, flag,
				message));				
	}
}
