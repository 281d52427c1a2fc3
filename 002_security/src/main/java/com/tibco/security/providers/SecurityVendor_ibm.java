package com.tibco.security.providers;

import com.tibco.crypto.util.cryptoVersion;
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
import com.tibco.security.impl.ibm.CSRImpl;
import com.tibco.security.impl.ibm.CertImpl;
import com.tibco.security.impl.ibm.EncryptedStringBufferImpl;
import com.tibco.security.impl.ibm.PKImpl;
import com.tibco.security.impl.j2se.EncryptedByteArrayImpl;
import com.tibco.security.impl.j2se.IdentityImpl;
import com.tibco.security.impl.j2se.ShroudedPKImpl;
import com.tibco.security.impl.j2se.TrustedCertsImpl;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

/**
 * Provider for IBM Java cryptography/security classes.
 */
public class SecurityVendor_ibm extends SecurityVendor {
    static Provider ibmProvider = null;

    private static synchronized void initProvider(boolean bFIPS) {
        // The first successful call fixes the provider. Later constructors' FIPS flags have no
        // effect on it.
        if (ibmProvider != null) {
            return;
        }

        String providerName;

        if (bFIPS) {
            providerName = "IBMJCEFIPS";
        } else {
            providerName = "IBMJCE";
        }

        Provider existing = Security.getProvider(providerName);
        if (existing == null) {
            // Insert the configured provider right after the IBMJCE one,
            // or at the end if there is none.
            String providerClass = bFIPS ? "com.ibm.crypto.fips.provider.IBMJCEFIPS" : "com.ibm.crypto.provider.IBMJCE";
            try {
                int pos = -1;
                Provider[] installed = Security.getProviders();
                for (int i = 0; i < installed.length; i++) {
                    // Matches any provider name ending in IBMJCE. IBMJCEFIPS does not match.
                    if (installed[i].getName().endsWith("IBMJCE")) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    pos = installed.length; // add to the end.
                }

                // The com.tibco.jceProviderClass property overrides the class. It must extend
                // Provider and have a public no-argument constructor, or initialization fails.
                String systemProviderClass = System.getProperty("com.tibco.jceProviderClass", providerClass);
                ibmProvider = Class.forName(systemProviderClass).asSubclass(Provider.class).getConstructor()
                        .newInstance();
                // The index i counts from 0 and insertProviderAt from 1, so pos + 1 is the matched
                // provider's own slot. With a match at index 2, the new provider takes position 3
                // and the match moves to 4. With no match, pos is the length and length + 1
                // appends.
                Security.insertProviderAt(ibmProvider, pos + 1);
                logger.info("Initializing IBM crypto provider" + (bFIPS ? " in FIPS mode" : "") + ", Acme version: "
                        + cryptoVersion.getVersion());
                logger.trace("Provider list after initialization is: " + Arrays.toString(Security.getProviders()));

            } catch (Exception exc) {
                // Any failure while searching, loading or inserting ends up here.
                throw new RuntimeException("cannot initialize security provider: " + exc.getMessage());
            }
        } else {
            logger.info("IBM Crypto provider already installed " + existing.getInfo());
            // An already registered provider is reused as is, and nothing is inserted.
            ibmProvider = existing;
        }
    }

    /**
     * Static and shared. The last constructor to run decides what every instance returns.
     */
    static SecureRandom secureRandom = null;

    /**
     * Construct a provider, and a secure random number provider if one was not
     * passed in.
     */

    public SecurityVendor_ibm(SecureRandom secureRand, boolean FIPSmode) {
        // Build the provider if needs be, pay attention to FIPS mode.
        initProvider(FIPSmode);

        if (secureRand == null) {
            try {
                // Requires initProvider to have set ibmProvider, since its name selects the
                // generator. A 16-byte seed (128 / 8) is added only to a generator created here.
                secureRandom = SecureRandom.getInstance("IBMSecureRandom", ibmProvider.getName());

                // And seed it
                secureRandom.setSeed(secureRandom.generateSeed(128 / 8));
            } catch (Exception e) {
                throw new RuntimeException("cannot initialize RNG: " + e.getMessage());
            }
        } else {
            // Use the provided one.
            secureRandom = secureRand;
        }
    }

    /**
     * Get the name of the JCEProvider. This is the JCE provider string used by
     * the implementation. We ensure it is installed in the constructor.
     * Effectively this is a string constant, but so be it.
     * 
     * @param kind
     *            - one of the constants in CryptoProvider
     * @return a String identifying the named JCE provider (e.g, "BC") that is
     *         in use.
     */
    @Override
    public String getJCEProvider(int kind) {
        // Same provider irrespective of kind.
        return ibmProvider.getName();
    }

    /**
     * Get the secure random provider chosen by the provider.
     * 
     * @return SecureRandom
     */
    @Override
    public SecureRandom getSecureRandom() {
        return secureRandom;
    }

    /**
     * Get a new Identity object. This is the implementation specific code for
     * the particular JCEProvider that this is built against.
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
     * Get a new TrustedCerts object. This is the implementation specific code
     * for the particular JCEProvider that this is built against.
     */
    @Override
    public TrustedCerts allocateTrustedCerts() throws AXSecurityException {
        return new TrustedCertsImpl();
    }

    /**
     * Get a new ShroudedPK object. This is the implementation specific code for
     * the particular JCEProvider that this is built against.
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
        return new CSRImpl();
    }

    /**
     * Get a new X509Verifier.
     * 
     * @see X509Verifier
     * @return X509Verifier - new object
     * @exception AXSecurityException
     *                - errors in implementation.
     */
    @Override
    public X509Verifier getX509Verifier() throws AXSecurityException {
        return new com.tibco.security.impl.bouncycastle.ChainVerifierImpl();
    }

    /**
     * Get a new Encrypted ByteArray object.
     */
    @Override
    public EncryptedByteArray allocateEncryptedByteArray() throws AXSecurityException {
        // Uses the shared generator as it stands at allocation time.
        return new EncryptedByteArrayImpl(secureRandom);
    }

    /**
     * Get a new Encrypted StringBuffer object.
     */
    @Override
    public EncryptedStringBuffer allocateEncryptedStringBuffer() throws AXSecurityException {
        return new EncryptedStringBufferImpl();
    }

    @Override
    public Provider getProvider() {
        return ibmProvider;
    }

    /**
     * Indicates whether FIPS provider.
     * 
     * @return boolean - false.
     */
    @Override
    public boolean isFIPSMode() {
        return false;
    }
}
