package com.tibco.security;

import java.security.GeneralSecurityException;

/**
 * The checked exception of the security API. Every failure of a vendor, a
 * certificate, a key or a cipher operation reaches the caller as this type.
 */
public class AXSecurityException extends GeneralSecurityException {

	private static final long serialVersionUID = 1L;

	public AXSecurityException(String message) {
		super(message);
	}

	public AXSecurityException(Throwable cause) {
		super(cause);
	}

	public AXSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
