/*
 * Keeps a table of log writers keyed by writer name and hands each event to every writer in it.
 * The constructor does not create that table, so a subclass must assign writers before any writer
 * is added or any event is appended.
 */
package com.tibco.security.audit.client.impl;

import com.tibco.security.audit.AuditSecurityException;
import com.tibco.security.audit.LogWriter;
import com.tibco.security.audit.LoggingEvent;
import com.tibco.security.audit.client.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

abstract class AbstractLogger implements Logger{
	
	protected Hashtable<String, LogWriter> writers;
	protected String loggerName;
	protected ResourceBundle resourceBundle;
	
	public Enumeration<LogWriter> getAllWriters() {
		return this.writers.elements();
	}	
	/**
	 * A writer whose name is new is stored. A different writer under an existing name replaces the
	 * old one. A writer equal to the stored one leaves the table unchanged.
	 */
	public synchronized void addLogWriter(LogWriter writer) throws AuditSecurityException {
		LogWriter existing = this.writers.get(writer.getName());
		if (existing == null) {
			this.writers.put(writer.getName(), writer);
		} else if ((existing != null) && !existing.equals(writer)) {
			this.writers.remove(existing.getName());
			this.writers.put(writer.getName(), writer);
		}
	}
	protected AbstractLogger(String loggerName) {
		this.loggerName = loggerName;
	}	
	
	/**
	 * With no writers, a warning goes to standard error and the event is lost. Hashtable gives no
	 * order guarantee, and if one writer throws, the writers not yet reached get nothing.
	 */
	protected void appendToWriters(LoggingEvent le) throws AuditSecurityException {
		Enumeration<LogWriter> enumeration = getAllWriters();
		if(!enumeration.hasMoreElements()) {
			System.err.println("No Writers have been added for Audit Log");			
		}
		while (enumeration.hasMoreElements()) {
			LogWriter writer = enumeration.nextElement();
			writer.doAppend(le);
		}
	}
}
