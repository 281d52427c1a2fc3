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
import com.tibco.security.impl.bouncycastle.PKImpl;
import com.tibco.security.impl.bouncycastle.EncryptedStringBufferImpl;
import com.tibco.security.impl.bouncycastle.CSRImpl;
import com.tibco.security.impl.bouncycastle.CertImpl;
import com.tibco.security.impl.bouncycastle.IdentityImpl;
import com.tibco.security.impl.bouncycastle.EncryptedByteArrayImpl;
import com.tibco.security.impl.bouncycastle.ShroudedPKImpl;
import com.tibco.security.impl.bouncycastle.TrustedCertsImpl;

import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

/**
 * Provider for Bouncy Castle Java cryptography/security classes in FIPS mode.
 */
public class SecurityVendor_bcfips extends SecurityVendor {
    // single provider for all interfaces

    static final Provider bcfipsProvider;

    static {
        // The key and trust store defaults are skipped on IBM JVMs; every other vendor gets the
        // BCFKS defaults below.
        if (!System.getProperty("java.vendor").toLowerCase().contains("ibm")) {
            // Set up the default key and trust stores for the JVM
            final String java_home = System.getProperty("java.home");

            // Each default applies only while the property is unset, so values set on the command
            // line or earlier win. With java.home /opt/jre both stores resolve to
            // /opt/jre/lib/security/cacerts.bcfks. JSSE reads these when the default SSLContext is
            // first built, so they must be set before that.
            setSystemPropertyIfAbsent("javax.net.ssl.keyStore", java_home + "/lib/security/cacerts.bcfks");
            setSystemPropertyIfAbsent("javax.net.ssl.keyStoreType", "BCFKS");
            setSystemPropertyIfAbsent("javax.net.ssl.keyStoreProvider", "BCFIPS");
            setSystemPropertyIfAbsent("javax.net.ssl.keyStorePassword", "changeit");

            setSystemPropertyIfAbsent("javax.net.ssl.trustStore", java_home + "/lib/security/cacerts.bcfks");
            setSystemPropertyIfAbsent("javax.net.ssl.trustStoreType", "BCFKS");
            setSystemPropertyIfAbsent("javax.net.ssl.trustStoreProvider", "BCFIPS");
            setSystemPropertyIfAbsent("javax.net.ssl.trustStorePassword", "changeit");
        }

        // Runs after the properties are set. Any exception here fails the static initializer, and
        // the class cannot be used afterwards.
        bcfipsProvider = initBcfipsProvider();
    }

    private static void setSystemPropertyIfAbsent(String key, String defaultValue) {
        if (System.getProperty(key) == null) {
            logger.debug("Setting property " + key + " with value " + defaultValue);
            System.setProperty(key, defaultValue);
        } else {
            logger.debug("Property " + key + " is already set.");
        }
    }

    private static Provider initBcfipsProvider() {
        // Only looks up an already registered BCFIPS provider; this class never registers it.
        Provider origBc = Security.getProvider("BCFIPS");

        try {
            // Exactly one provider must offer SSLContext.TLS. With none or several there is no
            // single one to replace, so this fails.
            Provider[] tlsProviders = Security.getProviders("SSLContext.TLS");
            if (tlsProviders.length != 1) {
                logger.error("Could not initialize TLS provider: " + Arrays.toString(tlsProviders));
                throw new RuntimeException("Found : " + Arrays.toString(tlsProviders));
            }
            Provider origTlsProvider = tlsProviders[0];

            // Replace the installed TLS provider with one backed by the BCFIPS provider
            Provider bcjssePovider = origTlsProvider.getClass().getConstructor(Provider.class).newInstance(origBc);
            // Remove the old provider before inserting the new one. insertProviderAt does nothing
            // when a provider of the same name is already registered, and both instances come from
            // the same class.
            Security.removeProvider(origTlsProvider.getName());
            // insertProviderAt counts from 1, so 2 makes the new TLS provider second in preference
            // order.
            Security.insertProviderAt(bcjssePovider, 2);
        } catch (NoSuchMethodException e) {
            // Only a missing Provider-taking constructor is tolerated, and only on IBM JVMs, where
            // the installed TLS provider stays in place. Every other reflection failure is fatal
            // on any vendor.
            if (!System.getProperty("java.vendor").toLowerCase().contains("ibm")) {
                logger.error(e.toString(), e);
                throw new RuntimeException(e);
            } else {
                logger.info("IBM Native JSSE provider will be used");
            }
        } catch (SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            logger.error(e.toString(), e);
            throw new RuntimeException(e);
        }

        logger.info("BouncyCastle provider is initialized in FIPS mode, BCFIPS version: " + origBc.getVersion()
                + ", Acme version: " + cryptoVersion.getVersion());

        return origBc;
    }

    /**
     * Static and shared by every instance. Each constructor replaces it, so all instances return
     * the last one set.
     */
    static SecureRandom secureRandom = null;

    /**
     * Construct a provider, and a secure random number provider if one was not
     * passed in.
     */
    public SecurityVendor_bcfips(SecureRandom secureRand, boolean fips) {
        if (fips == false) {
            throw new UnsupportedOperationException("FIPS mode must be enabled");
        }
        if (secureRand != null)
            secureRandom = secureRand;
        else {
            try {
                secureRandom = SecureRandom.getInstance("DEFAULT", "BCFIPS");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("Missing DEFAULT Secure Random: " + e.getMessage());
            } catch (Exception e) {
                throw new RuntimeException("cannot initialize RNG: " + e.getMessage());
            }
            // Adds 16 bytes of seed (128 / 8) to the generator's own state. This only happens for
            // a generator created here; a passed-in one is used as given.
            secureRandom.setSeed(secureRandom.generateSeed(128 / 8));
        }
    }

    /**
     * Get the name of the JCEProvider
     * 
     * @param kind
     *            - one of the constants in CryptoProvider
     * 
     * @return a String identifying the named JCE provider (e.g, "BC") that is
     *         in use.
     */
    @Override
    public String getJCEProvider(int kind) {
        // Kind 1 returns the literal name. Other kinds return the name of the provider looked up
        // as BCFIPS.
        if (kind == 1) {
            return "BCFIPS";
        } else {
            return bcfipsProvider.getName();
        }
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
        // CSRImpl may need libraries absent at runtime. The resulting NoClassDefFoundError becomes
        // a checked AXSecurityException.
        try {
            return new CSRImpl();
        } catch (NoClassDefFoundError e) {
            throw new AXSecurityException("Unsupported in this release? Check that all libraries are installed " + e);
        }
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

    @Override
    public EncryptedStringBuffer allocateEncryptedStringBuffer() throws AXSecurityException {
        return new EncryptedStringBufferImpl();
    }

    @Override
    public Provider getProvider() {
        return bcfipsProvider;
    }

    /**
     * Indicates whether FIPS provider.
     * 
     * @return boolean - true.
     */
    @Override
    public boolean isFIPSMode() {
        return true;
    }
}
