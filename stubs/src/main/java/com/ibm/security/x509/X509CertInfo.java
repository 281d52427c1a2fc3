/*
 * Stand-in for the IBM JDK's com.ibm.security.x509.X509CertInfo, written from its callers in this project.
 */
package com.ibm.security.x509;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

/** The fields of a certificate being built, set by name. */
public class X509CertInfo {

	public static final String VERSION = "version";
	public static final String SERIAL_NUMBER = "serialNumber";
	public static final String ALGORITHM_ID = "algorithmID";
	public static final String ISSUER = "issuer";
	public static final String VALIDITY = "validity";
	public static final String SUBJECT = "subject";
	public static final String KEY = "key";
	public static final String EXTENSIONS = "extensions";

	private static final Map<String, Class<?>> TYPES = Map.of(VERSION, Integer.class, SERIAL_NUMBER, BigInteger.class,
			ALGORITHM_ID, CertificateAlgorithmId.class, ISSUER, X500Name.class, VALIDITY, CertificateValidity.class,
			SUBJECT, X500Name.class, KEY, PublicKey.class, EXTENSIONS, CertificateExtensions.class);

	final Map<String, Object> fields = new HashMap<>();

	public X509CertInfo() {
	}

	/** The version counts from 0 (2 is v3). */
	public void set(String name, Object value) throws CertificateException, IOException {
		Class<?> type = TYPES.get(name);
		if (type == null || !type.isInstance(value)) {
			throw new CertificateException("bad certificate field: " + name + "=" + value);
		}
		fields.put(name, value);
	}
}
