/*
 * Encrypts and decrypts character data with symmetric keys through a JCE provider, and generates
 * raw keys for the same integer algorithm codes. The static block loads the provider by class name
 * and inserts it into the security provider list. encrypt and decrypt share one switch of codes: 0
 * AES/CBC, 1 DES/ECB, 2 password-based DESede, 3 DESede/ECB, 4 DESede/CBC. For the CBC and
 * password modes, encrypt writes a random IV or salt in front of the ciphertext, and decrypt
 * passes an IV buffer of that same length to readIV. Raw key bytes are wrapped in RawKey; for code
 * 2 they are first turned into a password by stripEvenBytes.
 */
package com.tibco.security.providers;

import com.tibco.security.AXSecurityException;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.OoOO.CryptoVendor;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoVendorImpl_j2se extends CryptoVendor{
    /**
     * Transformation strings passed to Cipher.getInstance; JCA matches algorithm names
     * case-insensitively, so the lower-case "des" still resolves.
     */
    static final String DES_ECB_PKCS5_TRANSFORMATION = "des/ecb/PKCS5Padding";
    static final String DESEDE_ECB_PKCS5_TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    static final String DESEDE_CBC_PKCS5_TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    static final String AES_CBC_PKCS5_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * If this system property is set, its value names the provider class that the static block
     * loads instead of SunJCE.
     */
    public static final String JCE_PROPERTY_STRING = "jce.providerClass";
    static final Logger logger = LoggerFactory.getLogger(CryptoVendorImpl_j2se.class);

    /**
     * One provider instance shared by every encrypt and decrypt call; it is set only in the static
     * block, which fails class initialization rather than leaving it null.
     */
    static Provider provider;
    static
    {
        // Called first so that SecurityVendor's class initialization runs before this class loads
        // and registers its own provider.
        SecurityVendor.getInstance();
        try
        {
            String jceClassName = System.getProperty(JCE_PROPERTY_STRING,
                                  "com.sun.crypto.provider.SunJCE");
            // Search for the JCE class, first with own classloader, then context
            Class impl = null;
            // A null loader means CryptoVendor came from the bootstrap loader, so the one-argument
            // forName, which uses this class's own loader, is used instead.
            ClassLoader cl = CryptoVendor.class.getClassLoader();
            ClassLoader contextCl;
            try
            {
                if (cl == null)
                    impl = Class.forName(jceClassName);
                else
                    impl = Class.forName(jceClassName, true, cl);
            }
            catch (java.lang.ClassNotFoundException e)
            {
                if (logger.isDebugEnabled())
                    logger.debug( "Couldn't load " + jceClassName + " with " + cl, e);

                // Fallback for the case where the provider class is visible only to the thread's
                // context loader; a ClassNotFoundException thrown here is not caught locally and
                // reaches the outer catch.
                contextCl = Thread.currentThread().getContextClassLoader();
                if (contextCl != null)
                    impl = Class.forName(jceClassName, true, contextCl);
            }
            // impl is still null here only when the first lookup failed and the thread had no
            // context loader.
            if (impl == null)
                throw new ClassNotFoundException("Couldn't load " + jceClassName
                                                 + " with own cl=" + cl
                                                 + " or contextCL = " + Thread.currentThread().getContextClassLoader());
            // newInstance needs a public no-argument constructor. Position 2 puts the provider
            // ahead of every provider but the first, so the lookups by name in encrypt and decrypt
            // find it. If a provider with that name is already installed, insertProviderAt leaves
            // the list unchanged.
            provider = (Provider)impl.newInstance();
            // Insert the JCE
            Security.insertProviderAt(provider, 2);
        }
        catch(Exception e)
        {
            // Any failure is rethrown unchecked, so the JVM reports an ExceptionInInitializerError
            // and this class cannot be used at all.
            logger.error(e.toString(), e);
            throw new RuntimeException("cannot initialize security provider: ", e);

        }
    }

    /**
     * Minimal Key that wraps raw bytes so Cipher.init accepts them without a SecretKeyFactory; it
     * keeps the caller's array by reference, so later changes to that array reach the key.
     */
    static class RawKey implements Key
    {
        private static final long serialVersionUID = -3628033443822988165L;
        String keyAlgorithm;
        byte[] bytes;
        public RawKey(String algorithm, byte[] key)
        {
            keyAlgorithm = algorithm;
            bytes = key;
        }
        @Override
        public byte[] getEncoded()
        {
            // Returns a copy, so holders of the key cannot change the stored bytes.
            return bytes.clone();
        }
        @Override
        public String getAlgorithm()
        {
            return keyAlgorithm;
        }
        @Override
        public String getFormat()
        {
            return "RAW";
        }
    }

    /**
     * Each case builds and initializes the cipher; blockSize stays 0 for the ECB cases, so no
     * prefix is written. Example: with AES, 3 chars give 6 plaintext bytes, padded to one 16-byte
     * block, so the result is 16 + 16 = 32 bytes; with DESede/ECB the same input gives 8 bytes.
     */
    @Override
    public byte[] encrypt(char[] data, int algorithm, byte[] key) throws AXSecurityException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] iv = null;
            int blockSize = 0;

            SecureRandom r = SecurityVendor.getInstance().getSecureRandom();

            Cipher cipher;
            switch(algorithm)
            {
                case 0: // AES/CBC/PKCS5
                    cipher = Cipher.getInstance(AES_CBC_PKCS5_TRANSFORMATION, provider.getName());

                    blockSize = cipher.getBlockSize();
                    // The IV length follows the cipher's block size (16 for AES), and the IV is
                    // fresh random bytes on every call, so equal inputs encrypt differently.
                    iv = new byte[blockSize];
                    r.nextBytes(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, new RawKey("AES", key), new IvParameterSpec(iv));
                    break;

                case 1: // DES/ECB/PKCS5
                    cipher = Cipher.getInstance(DES_ECB_PKCS5_TRANSFORMATION, provider.getName());
                    cipher.init(Cipher.ENCRYPT_MODE, new RawKey("DES", key));
                    break;

                case 4: // DESede/CBC/PKCS5
                    cipher = Cipher.getInstance(DESEDE_CBC_PKCS5_TRANSFORMATION, provider.getName());

                    blockSize = cipher.getBlockSize();
                    iv = new byte[blockSize];
                    r.nextBytes(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, new RawKey("DESede", key), new IvParameterSpec(iv));
                    break;

                case 2: // PBE with SHA1 and DESede
                {
                    // Sixteen random bytes act as the PBE salt and are stored in front of the
                    // output, in the same way as an IV.
                    int iv_length = 16;
                    iv = new byte[iv_length];
                    blockSize = iv_length;

                    cipher = Cipher.getInstance("PBEWithSHA1AndDESede", provider);

                    r.nextBytes(iv);
                    PBEParameterSpec paramSpec = new PBEParameterSpec(iv, 1); // iv, iteration count
                    // The raw key becomes the password. stripEvenBytes zeroes even positions from
                    // index 2 on, then the bytes are decoded as UTF-16, big-endian unless a
                    // byte-order mark is present. Example: {0x12,0x41,0x34,0x42} becomes
                    // {0x12,0x41,0x00,0x42}, which gives the characters U+1241 and U+0042.
                    PBEKeySpec pbekeyspec = new PBEKeySpec(new String(stripEvenBytes(key), "UTF-16").toCharArray());
                    cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede", provider).generateSecret(pbekeyspec), paramSpec);
                }
                break;

                 case 3: // DESede/ECB/PKCS5
                    cipher = Cipher.getInstance(DESEDE_ECB_PKCS5_TRANSFORMATION, provider.getName());
                    cipher.init(Cipher.ENCRYPT_MODE, new RawKey("DESede", key));
                    break;

                default:
                    throw new AXSecurityException("unsupported algorithm: " + algorithm);
            }

            // Ciphertext collects in os as plaintext is written through this stream.
            CipherOutputStream out = new CipherOutputStream(os, cipher);

            // Each char is written as two bytes, low byte first, so the plaintext is UTF-16
            // little-endian with no byte-order mark; 'A' (0x0041) becomes 0x41, 0x00.
            for (int i = 0; i < data.length; i++) {
                out.write((byte) (data[i] & 0xFF));
                out.write((byte) (data[i] >> 8));
            }
            // Closing runs the cipher's final step, which emits the padded last block; reading os
            // before the close would lose it.
            out.close();
            byte[] encrypted = os.toByteArray();
            byte[] result = new byte[encrypted.length + blockSize];

            // Skipped for the ECB cases, where iv is null and blockSize is 0.
            if (blockSize > 0)
                System.arraycopy(iv, 0, result, 0, blockSize);

            System.arraycopy(encrypted, 0, result, blockSize, encrypted.length);
            return result;
        }
        catch (Exception e)
        {
            // Every failure, including the unsupported-algorithm exception thrown inside the try,
            // is wrapped in a new AXSecurityException.
            throw new AXSecurityException(e);
        }
    }

    /**
     * Mirrors encrypt: the same codes choose the same ciphers, and the CBC and PBE cases size the
     * IV buffer as encrypt did (the cipher block size, or 16 for PBE) before passing it to readIV.
     */
    @Override
    public char[] decrypt(byte[] data, int algorithm, byte[] key) throws AXSecurityException {
        Cipher cipher;
        int blockSize = 0;
        byte[] iv = null;

        try
        {
            switch(algorithm)
            {
            case 0: // AES/CBC/PKCS5
                cipher = Cipher.getInstance(AES_CBC_PKCS5_TRANSFORMATION, provider.getName());
                blockSize = cipher.getBlockSize();
                iv = new byte[blockSize];
                readIV(data, iv);
                cipher.init(Cipher.DECRYPT_MODE, new RawKey("AES", key), new IvParameterSpec(iv));
                break;

            case 1: // DES/ECB/PKCS5
                cipher = Cipher.getInstance(DES_ECB_PKCS5_TRANSFORMATION, provider.getName());
                cipher.init(Cipher.DECRYPT_MODE, new RawKey("DES", key));
                break;

            case 4: // DESede/CBC/PKCS5
                cipher = Cipher.getInstance(DESEDE_CBC_PKCS5_TRANSFORMATION, provider.getName());
                blockSize = cipher.getBlockSize();
                iv = new byte[blockSize];
                readIV(data, iv);
                cipher.init(Cipher.DECRYPT_MODE, new RawKey("DESede", key), new IvParameterSpec(iv));
                break;

            case 2: // PBE with SHA1 and DESede
            {
                cipher = Cipher.getInstance("PBEWithSHA1AndDESede", provider);

                int iv_length = 16;
                blockSize = iv_length;
                iv = new byte[blockSize];
                readIV(data, iv);

                PBEParameterSpec paramSpec = new PBEParameterSpec(iv, 1); // iv, iteration count
                // Same password derivation as in encrypt, so only the key that encrypted the data
                // yields the matching secret.
                PBEKeySpec pbekeyspec = new PBEKeySpec(new String(stripEvenBytes(key), "UTF-16").toCharArray());
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede", provider).generateSecret(pbekeyspec), paramSpec);
            }
            break;

            case 3: // DESede/ECB/PKCS5
                cipher = Cipher.getInstance(DESEDE_ECB_PKCS5_TRANSFORMATION, provider.getName());
                cipher.init(Cipher.DECRYPT_MODE, new RawKey("DESede", key));
                break;

            default:
                throw new AXSecurityException("unsupported algorithm: " + algorithm);
            }
            // The prefix length is passed along with the initialized cipher; it is 0 for the ECB
            // cases, which matches the layout encrypt produces.
            return decrypt(data, blockSize, cipher);
        }
        catch (java.nio.BufferUnderflowException ex)
        {   // This is typically caused by decrypt using a wrong key
            throw new AXSecurityException("Invalid key or manipulated data", ex);
        }
        catch (BadPaddingException ex)
        {   // This is typically caused by decrypt using a wrong key
            throw new AXSecurityException("Invalid key or manipulated data", ex);
        }
        catch (Exception e)
        {
            // Other failures, including an unsupported code, are wrapped as they are.
            throw new AXSecurityException(e);
        }
    }

    /**
     * The codes match encrypt: 0 AES, 1 DES, 3 DESede. Code 2 gets its own message, and any value
     * outside 0..3, 4 included, is rejected before the array index, so algs[2] is never read.
     */
    @Override
    public byte[] generateKey(int algorithm, SecureRandom rand) throws AXSecurityException {

        String [] algs = new String[4];
        algs[0] = "AES";
        algs[1] = "DES";
        /* index 2 is PBE_DES3_CBC_SHA1_ALGORITHM, for which no key is generated */
        algs[3] = "DESede";


        if(algorithm == 2)
            throw new AXSecurityException("generateKey not supported for algorithm PBE_DES3_CBC_SHA1_ALGORITHM");

        if(algorithm < 0 || algorithm > 3) {
            throw new AXSecurityException("unrecognized algorithm: " + algorithm);
        }
        String alg = algs[algorithm];
        try {
            // The generator comes from the provider that SecurityVendor returns for argument 1,
            // not from the provider field, and it uses that provider's default key size; the
            // result is the raw encoded form that encrypt and decrypt accept.
            KeyGenerator kgen = KeyGenerator.getInstance(alg, SecurityVendor.getInstance().getJCEProvider(1));
            kgen.init(rand);
            SecretKey generatedKey = kgen.generateKey();
            return generatedKey.getEncoded();
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /**
     * Returns a new array of the same length and never modifies the input; inputs of two bytes or
     * fewer come back unchanged.
     */
    private byte[] stripEvenBytes(byte[] in) {
        byte[] out = new byte[in.length];

        for (int i = 0; i< in.length; ++i) {
            // clear out even bytes above index 1, keep the rest
            if (i < 2 || i % 2 == 1) { out[i] = in[i]; } else {out[i] = 0;}
        }
        return out;
    }
}
