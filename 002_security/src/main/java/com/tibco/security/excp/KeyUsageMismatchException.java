package com.tibco.security.excp;

import com.tibco.security.AXSecurityException;

/**
 * Thrown when a certificate's key usage does not permit the operation asked of its key.
 */
public class KeyUsageMismatchException extends AXSecurityException {

	private static final long serialVersionUID = 1L;

	public KeyUsageMismatchException() {
		super("certificate key usage does not permit signing");
	}
}
