package com.tibco.security.providers;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.EncryptedStringBuffer;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.ShroudedPK;
import com.tibco.security.TrustedCerts;
import com.tibco.security.X509Verifier;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.j2se.CSRImpl;
import com.tibco.security.impl.j2se.CertImpl;
import com.tibco.security.impl.j2se.ChainVerifier;
import com.tibco.security.impl.j2se.EncryptedByteArrayImpl;
import com.tibco.security.impl.j2se.EncryptedStringBufferImpl;
import com.tibco.security.impl.j2se.IdentityImpl;
import com.tibco.security.impl.j2se.PKImpl;
import com.tibco.security.impl.j2se.ShroudedPKImpl;
import com.tibco.security.impl.j2se.TrustedCertsImpl;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

/**
 * j2se Provider for Java cryptography/security classes.
 */
public class SecurityVendor_j2se extends SecurityVendor {
	static Provider provider = null;
	public final static String JSSE_PROPERTY_STRING = "jsse.providerClass";

	static {
		//Initialize using the property supplied Provider JSSE Provider or a 
		//default one assumed.
		Class<? extends Provider> providerClass = null;
		// The jsse.providerClass property overrides the default class name.
		String systemProviderClass = System.getProperty(JSSE_PROPERTY_STRING,
				"com.sun.net.ssl.internal.ssl.Provider");
		//Reuse the JSSE provider if it is already installed in first position.
		Provider []providers = Security.getProviders();
		// Reuse happens only when the first provider's class name equals the configured name
		// exactly. Otherwise a new instance is inserted at position 1. If a provider with the same
		// name sits lower in the list, insertProviderAt leaves the list unchanged and provider
		// holds an unregistered instance.
		if (providers.length != 0 && systemProviderClass.equals(providers[0].getClass().getName())) {
			logger.debug("JSSE provider " + systemProviderClass + " is already installed.");
			provider = providers[0];
		} else {
			ClassLoader cl = SecurityVendor.class.getClassLoader();

			try {
				// A null loader means this class came from the bootstrap loader. The one-argument
				// forName then uses the caller's own loader.
				if (cl == null) {
					providerClass = (Class<? extends Provider>) Class.forName(systemProviderClass);
				} else {
					providerClass = (Class<? extends Provider>) Class.forName(systemProviderClass, true, cl);
				}
			} catch (ClassNotFoundException exc) {
				if (logger.isDebugEnabled()) {
					logger.debug("Couldn't load " + systemProviderClass + " with " + cl, exc);
				}
				// Falls back to the thread context loader. If there is none, providerClass stays
				// null and the check below fails.
				ClassLoader contextCl = Thread.currentThread().getContextClassLoader();
				if (contextCl != null) {
					try {
						providerClass = (Class<? extends Provider>) Class.forName(systemProviderClass, true, contextCl);
					} catch (ClassNotFoundException exc2) {
						throw new RuntimeException(
								"cannot find JSSE security provider " + systemProviderClass + ": " + exc2,
								exc2);
					}
				}
			}

			try {
				if (providerClass == null) {
					// This is thrown inside the try, so it is wrapped like every other failure.
					// The static initializer then fails, and the class cannot be used.
					throw new ClassNotFoundException(
							"Couldn't load " + systemProviderClass + " with own cl=" + cl + " or contextCL = "
									+ Thread.currentThread().getContextClassLoader());
				}
				logger.info("Initializing JSSE's crypto provider {} in default mode", providerClass);
				// Needs an accessible no-argument constructor.
				provider = providerClass.newInstance();
				Security.insertProviderAt(provider, 1);
			} catch (Exception exc) {
				throw new RuntimeException("cannot initialize JSSE security provider: " + exc, exc);
			}
		}
	}
	/**
	 * Static and shared. Each constructor replaces it for every instance.
	 */
	static SecureRandom secureRandom = null;

	/**
	 * Construct a provider, and a secure random number provider if one was not
	 * passed in.
	 */
	
	public SecurityVendor_j2se(SecureRandom secureRand, boolean FIPSmode) {
		// Only non-FIPS mode is supported here.
		if (FIPSmode) {
			throw new UnsupportedOperationException("FIPS mode");
		}
		if (secureRand != null)
			secureRandom = secureRand;
		else {
			try {
				secureRandom = SecureRandom.getInstance("SHA1PRNG");
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("Missing SHA1PRNG Secure Random: "
						+ e.getMessage());
			} catch (Exception e) {
				throw new RuntimeException("cannot initialize RNG: "
						+ e.getMessage());
			}
			// Adds a 16-byte seed (128 / 8), only to a generator created here.
			secureRandom
					.setSeed(secureRandom.generateSeed(128/8));
		}
	}

	/**
	 * Get the name of the JCEProvider
	 * 
	 * @param kind -
	 *            one of the constants in CryptoProvider
	 * 
	 * @return a String identifying the named JCE provider (e.g, "BC") that is in use.
	 */
	@Override
	public String getJCEProvider(int kind) {
		// Kind 1 returns the literal SunJCE. Other kinds return the JSSE provider's name.
		if (kind == 1) {
			return "SunJCE";
		} else {
			return provider.getName();
		}
	}
	/**
	 * Get the secure random provider chosen by the provider.
	 * @return SecureRandom
	 */
	@Override
	public SecureRandom getSecureRandom() {
		return secureRandom;
	}

	/**
	 * Get a new Identity object. This is the implementation specific code for the
	 * particular JCEProvider that this is built against.
	 */
	@Override
	public Identity allocateIdentity() throws AXSecurityException {
		return new IdentityImpl();
	}
	/**
	 * Get a new Cert object.
	 */
	@Override
	public Cert allocateCert() throws AXSecurityException {
		return new CertImpl();
	}
	/**
	 * Get a new private/public key object.
	 */
	@Override
	public PK allocatePK() throws AXSecurityException {
		return new PKImpl();
	}
	/**
	 * Get a new TrustedCerts object. This is the implementation specific code for the
	 * particular JCEProvider that this is built against.
	 */
	@Override
	public TrustedCerts allocateTrustedCerts() throws AXSecurityException {
		return new TrustedCertsImpl();
	}

	/**
	 * Get a new ShroudedPK object. This is the implementation specific code for the
	 * particular JCEProvider that this is built against.
	 */
	@Override
	public ShroudedPK allocateShroudedPK() throws AXSecurityException {
		return new ShroudedPKImpl();
	}
	/**
	 * Get a new CSR (generate Certificate signing request) object.
	 *
	 */
	@Override
	public CSR allocateCSR() throws AXSecurityException {
		try {
			return new CSRImpl();
		} catch (NoClassDefFoundError e) {
			throw new AXSecurityException("Unsupported in this release? Check that all libraries are installed " + e);
		}
	}
	/**
	 * Get a new X509Verifier.
	 * @see X509Verifier
	 * @return X509Verifier - new object
	 * @exception AXSecurityException - errors in implementation.
	 */
	@Override
	public X509Verifier getX509Verifier() throws AXSecurityException {
		return new ChainVerifier();
	}

	/**
	 * Get a new Encrypted ByteArray object.
	 */
	@Override
	public EncryptedByteArray allocateEncryptedByteArray() throws AXSecurityException {
		return new EncryptedByteArrayImpl(secureRandom);
	}

	@Override
	public EncryptedStringBuffer allocateEncryptedStringBuffer() throws AXSecurityException {
		return new EncryptedStringBufferImpl();
		}

	@Override
	public Provider getProvider() {
		return provider;
	}
	
	/**
	 * Indicates whether FIPS provider.
	 * @return boolean - a flag.
	 */
	@Override
	public boolean isFIPSMode() {
		return false;
	}
}
