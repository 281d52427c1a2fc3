/*
 * Holds the one security vendor of the JVM and builds it lazily by reflection from the name
 * TIBCOSecurity.getVendor gives. init loads com.tibco.security.providers.SecurityVendor_ plus that
 * name and calls its (SecureRandom, boolean) constructor. getInstance calls init while nothing is
 * built and turns a failure into an unchecked exception. The abstract methods are the factory for
 * certificates, keys, identities, verifiers and protected buffers.
 */
package com.tibco.security.impl.OoOO;

import com.tibco.crypto.util.cryptoVersion;
import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.EncryptedStringBuffer;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.ShroudedPK;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TrustedCerts;
import com.tibco.security.X509Verifier;

import java.lang.reflect.InvocationTargetException;
import java.security.Provider;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The security vendor: makes the vendor's certificates, keys, identities and
 * protected buffers. One vendor serves the whole JVM; it is the class
 * com.tibco.security.providers.SecurityVendor_&lt;TIBCOSecurity.getVendor()&gt;.
 */
public abstract class SecurityVendor {

	protected static final Logger logger = LoggerFactory.getLogger(SecurityVendor.class);

	private static SecurityVendor instance;

	/**
	 * Builds the vendor named by TIBCOSecurity.getVendor(), once.
	 */
	public static synchronized void init() throws AXSecurityException {
		// A later call returns at once, so the vendor is built at most once; a failed build leaves
		// instance null, and the next call tries again.
		if (instance != null)
			return;
		String vendor = TIBCOSecurity.getVendor();
		try {
			Class<?> c = Class.forName("com.tibco.security.providers.SecurityVendor_" + vendor);
			// The random source is passed as null, and the flag is true only for "bcfips"; for
			// example, vendor "j2se" gives SecurityVendor_j2se(null, false).
			instance = (SecurityVendor) c.getConstructor(SecureRandom.class, boolean.class)
					.newInstance(null, "bcfips".equals(vendor));
		}
		catch (ClassNotFoundException e) {
			throw new AXSecurityException("unknown security vendor '" + vendor + "'", e);
		}
		catch (Throwable e) {
			// Unwraps the constructor's InvocationTargetException and then a static-initializer
			// error, so the message names the root failure.
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			if (cause instanceof ExceptionInInitializerError && cause.getCause() != null)
				cause = cause.getCause();
			throw new AXSecurityException("cannot initialize security vendor '" + vendor + "': " + cause
					+ " (version " + cryptoVersion.getVersion() + ")", cause);
		}
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * The vendor in use, built on first use.
	 */
	public static SecurityVendor getInstance() {
		// This first test is unsynchronized; init is synchronized and tests again before it
		// builds.
		if (instance == null) {
			try {
				init();
			}
			catch (AXSecurityException e) {
				// Callers of getInstance then need no checked exception.
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return instance;
	}

	/** The name of the JCE provider used for the given kind of service. */
	public abstract String getJCEProvider(int kind);

	public abstract SecureRandom getSecureRandom();

	public abstract Identity allocateIdentity() throws AXSecurityException;

	public abstract Cert allocateCert() throws AXSecurityException;

	public abstract PK allocatePK() throws AXSecurityException;

	public abstract TrustedCerts allocateTrustedCerts() throws AXSecurityException;

	public abstract ShroudedPK allocateShroudedPK() throws AXSecurityException;

	public abstract CSR allocateCSR() throws AXSecurityException;

	public abstract X509Verifier getX509Verifier() throws AXSecurityException;

	public abstract EncryptedByteArray allocateEncryptedByteArray() throws AXSecurityException;

	public abstract EncryptedStringBuffer allocateEncryptedStringBuffer() throws AXSecurityException;

	public abstract Provider getProvider();

	public abstract boolean isFIPSMode();
}
