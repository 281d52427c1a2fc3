package com.tibco.security.dyn;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Crypto;
import com.tibco.security.DN;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.ShroudedPK;
import com.tibco.security.dyn.impl.MyRawSecretKey;
import com.tibco.security.dyn.impl.LegacyKeys;
import com.tibco.security.impl.OoOO.CryptoVendor;
import com.tibco.security.impl.OoOO.Encodings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.callback.CallbackHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access controlled keystore.
 *
 */
public final class LegacySupport {
    public static final long serialVersionUID = -3874183417021312190L;

    private static final Logger logger = LoggerFactory.getLogger(LegacySupport.class);
    /**
     * Held only until ensureInitialized derives the master key, then cleared.
     */
    private static CallbackHandler callbackHandler;
    private static Object[] handlerArgs;
    /**
     * One keystore per application handle. A null handle is a valid key here and holds the master
     * key.
     */
    private static final Map<Object, KeyStore> keyStores = new HashMap<Object, KeyStore>();

    protected LegacySupport() {
    }

    /**
     * Initialize the master keystore. Stores the handler and arguments used
     * later to obtain the master password. Fails while an application context
     * is active, or if neither a handler nor any non-null argument is given.
     *
     * @param callbackHandler a class that knows where the initial password is
     * @param args additional arguments for obtaining the initial password
     */
    public synchronized static void initKeyStore(CallbackHandler callbackHandler, Object... args) {
        // A non-null value means an application context is started. startApplicationContext sets
        // it and endApplicationContext clears it.
        if (LegacyKeys.getAppContextKey() != null) {
            throw new IllegalStateException("call endAppContext first");
        }
        logger.debug("initializing");
        // A handler or at least one non-null argument is required. ensureInitialized relies on
        // this to tell whether a setup was stored.
        if (callbackHandler == null && isAllNull(args)) {
            throw new IllegalArgumentException(new NullPointerException());
        }
        // Only stores the inputs; the master key is derived on first use. An already derived key
        // is kept, so new inputs take effect only through reInitKeyStore.
        LegacySupport.callbackHandler = callbackHandler;
        LegacySupport.handlerArgs = args;
    }

    /**
     * A null array counts as all null.
     */
    private static boolean isAllNull(Object[] args) {
        if (args == null) return true;
        for (Object arg : args) {
            if (arg != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Allows to re-initialize the access-controlled keystore after
     * initKeyStore was already called once. A call to endAppContext() is required
     * before reInitKeyStore can be called.
     * <br/><br/>The semantics of the provided arguments args are identical to
     * those from {@link #initKeyStore(javax.security.auth.callback.CallbackHandler,
     * Object...) initKeyStore}.
     *
     * @param callbackHandler a class that knows where the initial password is
     * @param args additional arguments for obtaining the initial password
     */
    public synchronized static void reInitKeyStore(CallbackHandler callbackHandler, Object... args) {
        if (LegacyKeys.getAppContextKey() != null) {
            throw new IllegalStateException("call endAppContext first");
        }
        if (callbackHandler == null && isAllNull(args)) {
            throw new IllegalArgumentException(new NullPointerException());
        }

        // Derives the current key from the previous inputs before they are replaced. Called with
        // nothing stored and no key yet, this fails with "not initialized".
        ensureInitialized();

        LegacySupport.callbackHandler = callbackHandler;
        LegacySupport.handlerArgs = args;
        // The next ensureInitialized derives a new key from the new inputs. Keystores already held
        // were protected with the old password, so reading them needs the new key to yield the
        // same password.
        sealedKey = null;
    }

    /**
     * Allocate an entry in the keystore to manage a symmetric key for an application context.
     * Without configData a new keystore is created, holding the master key for a null handle
     * and a random key otherwise; the serialized keystore is returned for a non-null handle.
     * With configData the keystore is loaded from the given bytes.
     *
     * @param handle the new application identifier
     * @param configData possible additional configuration data
     * @return the serialized keystore, if necessary
     */
    public synchronized static byte[] initApplicationContext(Object handle, byte[] configData) {
        ensureInitialized();
        // A null handle stands only for the master key, which is never loaded from bytes.
        if (handle == null && configData != null) {
            throw new IllegalArgumentException("byte[] for null handle?!");
        }
        try {
            if (configData == null) {
                if (keyStores.containsKey(handle)) {
                    logger.debug("Overwriting key for " + handle);
                }
                // Every keystore uses the alias "sk". The master password protects both the
                // keystore and the entry.
                KeyStore jceks = KeyStore.getInstance("JCEKS");
                jceks.load(null, masterPassword());
                jceks.setEntry("sk", new KeyStore.SecretKeyEntry(
                        handle == null ? masterKey() : randomKey()),
                        new KeyStore.PasswordProtection(masterPassword()));
                ByteArrayOutputStream bw = new ByteArrayOutputStream();
                jceks.store(bw, masterPassword());
                // Replaces any keystore already held for this handle.
                keyStores.put(handle, jceks);
                // Only per-application keystores are returned. Passing these bytes back as
                // configData restores the same key.
                return handle == null ? null : bw.toByteArray();
            } else {
                KeyStore jceks = KeyStore.getInstance("JCEKS");
                jceks.load(new ByteArrayInputStream(configData), masterPassword());
                // getKey returns null when the alias is absent. A wrong password makes load or
                // getKey throw, which surfaces as RuntimeException.
                if (jceks.getKey("sk", masterPassword()) == null) {
                    throw new IllegalArgumentException("Malformed bytestream");
                }
                keyStores.put(handle, jceks);
                return null;
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static SecretKey masterKey() throws AXSecurityException {
        // The same bytes back both masterKey and masterPassword.
        return new MyRawSecretKey(sealedKey.getByteArray());
    }

    private static char[] masterPassword() throws AXSecurityException {
        if (sealedKey != null) {
            return CryptoVendor.b2c(sealedKey.getByteArray());
        }
        // Reached when ensureInitialized has not run, or after reInitKeyStore cleared the key.
        throw new IllegalStateException("app not inited!");
    }

    private static EncryptedByteArray sealedKey = null;

    // Obtains the master key once from the stored handler and arguments, then forgets them.
    private static void ensureInitialized() {
        if (sealedKey == null) {
            if (callbackHandler == null && handlerArgs == null) {
                throw new IllegalStateException("not initialized");
            }
            sealedKey = LegacyKeys.deriveMasterKey(callbackHandler, handlerArgs, true);
            // The inputs are cleared only after a successful derivation. If deriveMasterKey throws,
            // they stay and a later call retries.
            handlerArgs = null;
            callbackHandler = null;
        }
    }

    private static SecretKey randomKey() throws AXSecurityException {
        try {
            // Wraps the generated bytes as an AES key. Any failure becomes AXSecurityException.
            return new SecretKeySpec(Crypto.generateKey(0), "AES");
        } catch (Exception ex) {
            throw new AXSecurityException(ex);
        }
    }

    /**
     * Make the symmetric key of an application context the current one. For a null
     * handle the master key is used, otherwise the key from the keystore entry for handle.
     *
     * @param handle if not null, identify the application context
     */
    public static void startApplicationContext(Object handle) {
        ensureInitialized();
        // A null handle installs the master key without the "already started" check that other
        // handles get.
        if (handle == null) {
            try {
                LegacyKeys.setAppContextKey(masterKey());
            } catch (AXSecurityException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            KeyStore ks = keyStores.get(handle);
            if (ks == null) {
                throw new IllegalStateException("app not init-ed");
            }
            // Only one application context at a time. endApplicationContext must run between two
            // starts.
            if (LegacyKeys.getAppContextKey() != null) {
                throw new IllegalStateException("app already started");
            }
            try {
                LegacyKeys.setAppContextKey(((SecretKey) ks.getKey("sk", masterPassword())));
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex);
            }
        }
    }

    /**
     * All encryption is complete; get rid of the current symmetric key.
     *
     * @param handle the Identifier for the current appContext
     */
    public static void endApplicationContext(Object handle) {
        // For a null handle both checks are skipped and the current key is always cleared.
        if (handle != null) {
            if (!keyStores.containsKey(handle)) {
                throw new IllegalStateException("App not inited");
            }
            if (LegacyKeys.getAppContextKey() == null) {
                throw new IllegalStateException("App not started");
            }
        }
        LegacyKeys.setAppContextKey(null);
    }

    /**
     * Creates an encrypted bytestream containing the application key associated with handle, encrypted for the public key of the certificate cert.
     *
     * @param handle the application identifier
     * @param cert the recipient's certificate
     * @return bytestream containing encrypted symmetric key data ready to send to the endpoint holding the private key of cert
     */
    public static byte[] encryptForRecipient(Object handle, X509Certificate cert) {
        // containsKey(null) is true once the master context is initialized, so a null handle
        // encrypts the master key.
        if (!keyStores.containsKey(handle)) {
            throw new IllegalArgumentException("Unknown handle value " + handle);
        }
        try {
            KeyStore keyStore = keyStores.get(handle);
            SecretKey key = (SecretKey) keyStore.getKey("sk", masterPassword());
            // PKCS#1 v1.5 padding allows at most the modulus size minus 11 bytes. For example, a
            // 1024-bit key (128 bytes) takes up to 117 bytes, which fits a 16- or 32-byte AES key.
            // startSymmetricKey must use the same transformation.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Initializing with a certificate uses its public key. Init can fail if a critical key
            // usage extension disallows encryption.
            cipher.init(Cipher.ENCRYPT_MODE, cert);
            return cipher.doFinal(key.getEncoded());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static X509Certificate selfSignedCert = null;
    private static ShroudedPK shroudedPk = null;

    /**
     * Obtain, create if necessary, an RSA KeyPair. If there is already a
     * keypair for the same subject then its certificate is returned as is.
     * Otherwise a new one is generated with the subject DN set to subject.
     * The private key is retained for later use by startSymmetricKey.
     *
     * @param subject the subject DN
     * @return a new or existing X509Certificate
     */
    public static synchronized X509Certificate getKeyPair(DN subject) {
        // Reuse applies only to the same subject. A different subject replaces both the
        // certificate and the retained private key, so data encrypted for the earlier certificate
        // can no longer be decrypted here.
        if (selfSignedCert != null && subject.equals(certDn)) {
            return selfSignedCert;
        }
        final char[] diffIt = new char[]{'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'};
        // Valid from now for one year.
        Calendar cal = Calendar.getInstance();
        Date issueDate = cal.getTime();
        cal.add(Calendar.YEAR, 1);
        Date expiryDate = cal.getTime();
        Random rg = new Random();
        byte[] serial = new byte[16];
        rg.nextBytes(serial);
        try {
            CSR csr = CSR.getInstance();
            selfSignedCert = csr.generateSelfSignedCert(diffIt, 2048, "RSA", subject, issueDate, expiryDate,
                    new BigInteger(serial)).getCertificate();
            shroudedPk = csr.getPrivateKey();
            // certDn changes only after the certificate and private key have both been replaced.
            certDn = subject;
            return selfSignedCert;
        } catch (AXSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }
    private static DN certDn = null;

    /**
     * Decrypt a symmetric key. Decrypt the encryptedKey using the private key from getKeyPair,
     * make the decrypted key the current symmetric key and return a config string
     * starting with "#!#" followed by an encoded form of the key.
     *
     * @param encryptedKey the result of encryptForRecipient
     * @return the config string for the decrypted symmetric key
     */
    public static synchronized String startSymmetricKey(byte[] encryptedKey) {
        // The symmetric key is checked and cleared separately from the application-context key
        // used by the application context methods.
        if (LegacyKeys.getSymmetricKey() != null) {
            throw new IllegalStateException("already started");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // getKeyPair must have run first. Otherwise shroudedPk is null, and the resulting
            // NullPointerException surfaces as IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, shroudedPk.getPrivateKey(new char[]{'C',
                
                'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'}).getPrivateKey());
            byte[] clearSymmKeyData = cipher.doFinal(encryptedKey);
            // The decrypted bytes become an AES key of whatever length the sender encrypted.
            SecretKeySpec symmKey = new SecretKeySpec(clearSymmKeyData, "AES");
            LegacyKeys.setSymmetricKey(symmKey);
            // The text after "#!#" is the Base64 of the key bytes.
            return "#!#" + Encodings.toBase64(LegacyKeys.keyBytes(symmKey.getEncoded()));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Invalidate the current symmetric key.
     */
    public static synchronized void endSymmetricKey() {
        // Fails unless startSymmetricKey has succeeded since the last call.
        if (LegacyKeys.getSymmetricKey() == null) {
            throw new IllegalStateException("symmKey not started yet");
        }
        LegacyKeys.setSymmetricKey(null);
    }
}
