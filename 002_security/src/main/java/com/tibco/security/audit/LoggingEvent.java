/*
 * Holds one audit record: which application and user did which numbered operation on what, whether
 * it succeeded, and a message. Each record is stamped when it is built with the current time and
 * the name of the building thread. The four constructors differ in which name and resource fields
 * they fill. The third also reorders its two names according to the operation code. There are no
 * setters, so a record does not change once it is built.
 */
package com.tibco.security.audit;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggingEvent {
	/**
	 * Set once when the class loads and shared by every instance. It is not touched by any
	 * constructor, so it marks class load time, not event time.
	 */
	private static long startTime = System.currentTimeMillis();
	private String appMessage;
	private String threadName;
	/**
	 * Kept as already formatted text in US full date-time style, not as a Date, so readers get
	 * display text rather than a comparable value.
	 */
	private String timeStamp;
	private String appId;
	private String newIDEntityName;
	private String existingIDEntityName;
	private String category;
	private String executingUser;
	private String operationResource;
	/**
	 * Numeric operation code whose meaning is given by callers. DefaultLogger passes the fixed
	 * codes 21 and 22 from two of its overloads.
	 */
	private int operation;
	private boolean operationStatus;
	private boolean operationFlag;
	
	public String getM_existingIDEntityName()
	{
		return existingIDEntityName;
	}
	public String getM_newIDEntityName()
	{
		return newIDEntityName;
	}
	public boolean isM_operationFlag() {
		return operationFlag;
	}
	public String getM_appId() {
		return appId;
	}
	public String getM_appMessage() {
		return appMessage;
	}
	
	public String getM_category() {
		return category;
	}
	public String getM_executingUser() {
		return executingUser;
	}
	public int getM_operation() {
		return operation;
	}
	public String getM_operationResoource() {
		return operationResource;
	}
	public boolean isM_operationStatus() {
		return operationStatus;
	}
	public String getM_threadName() {
		return threadName;
	}
	public String getM_timeStamp() {
		return timeStamp;
	}
	/**
	 * Fills operationResource and leaves both ID entity names null and operationFlag false.
	 */
	public LoggingEvent(String appId, String category,
			String executingUser, int operation, String operationResource,
			boolean operationStatus, String appMessage) throws AuditSecurityException {
		this.appId = appId;
		this.category = category;
		this.operationResource = operationResource;
		this.executingUser = executingUser;
		this.operation = operation;
		this.appMessage = appMessage;
		this.operationStatus = operationStatus;
		// A new DateFormat is built for each event because DateFormat instances are not
		// thread-safe. The time is captured here, at construction, not when a writer outputs the
		// record.
		this.timeStamp = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL, Locale.US).format(new Date());
		// Records the thread that builds the event. With DefaultLogger, events are built inside
		// logEvent, so this is the caller's thread.
		this.threadName = Thread.currentThread().getName();
	}
	/**
	 * The single entity name goes into newIDEntityName. operationResource and existingIDEntityName
	 * stay null.
	 */
	public LoggingEvent(String appId, String category,
			String executingUser, String newIDEntityName, int operation,
			boolean operationStatus, String appMessage) throws AuditSecurityException {
		this.appId = appId;
		this.category = category;		
		this.executingUser = executingUser;
		this.newIDEntityName = newIDEntityName;
		this.operation = operation;
		this.appMessage = appMessage;
		this.operationStatus = operationStatus;
		this.timeStamp = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL, Locale.US).format(new Date());
		this.threadName = Thread.currentThread().getName();
	}
	public LoggingEvent(String appId, String category,
			String executingUser,String existingIDEntityName, String newIDEntityName, int operation,
			boolean operationStatus, String appMessage) throws AuditSecurityException{
		this.appId = appId;
		this.category = category;
		this.executingUser = executingUser;
		// Codes in neither switch list keep this null and drop both names. For example, operation
		// 21 with names "a" and "b" stores no name at all.
		this.newIDEntityName = null;
		this.operation = operation;
		this.appMessage = appMessage;
		this.operationStatus = operationStatus;
		// For example, operation 3 with "a" and "b" gives existing "a" and new "b". Operation 10
		// gives newIDEntityName "a", operationResource "b", and existingIDEntityName null.
		switch (operation)
		{
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		{
			this.newIDEntityName = newIDEntityName;
			this.existingIDEntityName = existingIDEntityName;
			break;
		}
		case 10:
		case 11:
		case 23:
		case 24:
		case 30:
		case 31: /* the second name is carried as the operation resource */
		{
			this.newIDEntityName = existingIDEntityName;
			this.operationResource = newIDEntityName;
			break;
		}
		}
		
		this.timeStamp = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL, Locale.US).format(new Date());
		this.threadName = Thread.currentThread().getName();
	}
	/**
	 * The only constructor that sets operationFlag. The resource goes straight to
	 * operationResource and no entity names are stored.
	 */
	public LoggingEvent(String appId, String category,
			String executingUser, String operationResource, int operation,
			boolean operationStatus, boolean operationFlag, String appMessage) throws AuditSecurityException {
		this.appId = appId;
		this.category = category;
		this.executingUser = executingUser;
		this.newIDEntityName = null;
		this.operation = operation;
		this.appMessage = appMessage;
		this.operationStatus = operationStatus;
		this.operationFlag = operationFlag;
		this.operationResource = operationResource;
		this.timeStamp = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL, Locale.US).format(new Date());
		this.threadName = Thread.currentThread().getName();		
	}
	public static long getStartTime() throws AuditSecurityException {	
		return startTime;
	}
	public String getThreadName() throws AuditSecurityException {	
		return threadName;
	}
	
}
