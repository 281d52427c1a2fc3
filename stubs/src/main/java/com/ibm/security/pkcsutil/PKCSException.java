/*
 * Stand-in for the IBM JDK's com.ibm.security.pkcsutil.PKCSException, written from its callers in this project.
 */
package com.ibm.security.pkcsutil;

public class PKCSException extends Exception {

	private static final long serialVersionUID = 1L;

	public PKCSException(String message, Throwable cause) {
		super(message, cause);
	}
}
