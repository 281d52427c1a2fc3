package com.tibco.security;

import com.tibco.security.impl.OoOO.SecurityVendor;

import java.security.SecureRandom;

/**
 * Entry point: which vendor is in use, and its random source.
 * The vendor is named by the system property {@value #VENDOR_PROPERTY}:
 * "j2se" (the default), "bcfips" or "ibm".
 */
public class TIBCOSecurity {

	public static final String VENDOR_PROPERTY = "com.tibco.security.vendor";

	private TIBCOSecurity() {
	}

	public static String getVendor() {
		return System.getProperty(VENDOR_PROPERTY, "j2se");
	}

	public static SecureRandom getSecureRandom() {
		return SecurityVendor.getInstance().getSecureRandom();
	}
}
