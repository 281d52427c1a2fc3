package com.tibco.crypto.util;

/**
 * The version of this library, as its jar's manifest states it.
 */
public class cryptoVersion {

	private cryptoVersion() {
	}

	public static String getVersion() {
		String version = cryptoVersion.class.getPackage().getImplementationVersion();
		return version != null ? version : "1.0.0";
	}
}
