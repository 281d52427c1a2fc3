/*
 * Forwards events to a delegate writer obtained by reflection from a server-side audit manager
 * class loaded by name. init must succeed before doAppend is called. The name only serves as the
 * key in a logger's writer table.
 */
package com.tibco.security.audit.client.impl;

import com.tibco.security.audit.AuditSecurityException;
import com.tibco.security.audit.LogWriter;
import com.tibco.security.audit.LogWriterFactory;
import com.tibco.security.audit.LoggingEvent;

public class SimpleAuditLogWriter implements LogWriter{
	String name = null;
	boolean initialized = false;
	LogWriter delegate = null;
	public static boolean isLogServerInitialized() {
		boolean result = false;
		// Any failure here, such as the class or method being absent or the call throwing, is
		// swallowed and yields false.
		try {
			Class source = Class
					.forName("com.tibco.administrator.audit.server.AuditLogManager");
			result = ((Boolean) source.getMethod("isLogServerInitialized", null).invoke(
					null, null)).booleanValue();
		} catch (Exception e) {
		}
		return result;
	}
	public SimpleAuditLogWriter(String name) {
		this.name = name;		
	}
	
	public void init() throws AuditSecurityException{			
		try {
			
			// Once init has succeeded, later calls do nothing. A failed attempt leaves initialized
			// false, so calling again retries the lookup.
			if (!(this.initialized)) {
				Class source = Class
						.forName("com.tibco.administrator.audit.server.AuditLogManager");
				LogWriterFactory logWriterFactory = (LogWriterFactory) source
						.getMethod("getDefaultLogWriterFactory",null).invoke(null, null);
				// The delegate is always requested as "Default", whatever name this writer was
				// given.
				this.delegate = logWriterFactory
						.createWriter("Default");
				this.initialized = true;
			}
		} catch (Exception e) {
				throw new  AuditSecurityException(e);
		}
	}	
	public void close() {
		
	}
	public void doAppend(LoggingEvent le) throws AuditSecurityException {		
		try {
			// This exception is thrown inside the try block, so the catch below wraps it again.
			// Callers get an AuditSecurityException whose cause carries "Not Initialized".
			if (!(this.initialized)) {
				throw new AuditSecurityException("Not Initialized");
			}
			this.delegate.doAppend(le);
		} catch (Exception e) {
			throw new AuditSecurityException(e);
		}
	}

	public String getName() {		
		return this.name;
	}	
}
