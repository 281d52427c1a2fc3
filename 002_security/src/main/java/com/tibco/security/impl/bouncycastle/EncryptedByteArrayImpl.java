/*
 * Supplies the AES pieces that AbstractEncryptedByteArray builds on. generateSecretKey creates a
 * fresh 128-bit key and a random 16-byte IV, and performCipherImplFunction applies them with
 * AES/CBC/PKCS5Padding from BCFIPS in whichever mode it is given. The key and IV are held in
 * instance fields and reused on every call, so recovering data depends on them staying unchanged
 * between encryption and decryption.
 */
package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.super_.AbstractEncryptedByteArray;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implementation class for EncryptedByteArray using AES encryption using the
 * Bouncy Castle Libraries.
 * 
 */
public final class EncryptedByteArrayImpl
	extends AbstractEncryptedByteArray
	implements EncryptedByteArray {

    private static final long serialVersionUID =  610837914257373959L;
    static final String SUN_AES_CBC_ALGORITHM = "AES/CBC/PKCS5Padding";
    IvParameterSpec  ivParametrSpec;
    SecretKey mySecretKey;

    public EncryptedByteArrayImpl(SecureRandom secureRandom) throws AXSecurityException {
        super(secureRandom);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        try {
            // The copy shares this object's secure random source and is filled by init(this); on
            // failure it logs and returns null.
            EncryptedByteArrayImpl result =new EncryptedByteArrayImpl(mySecureRandom);
            result.init(this);
            return result;
        } catch (AXSecurityException e) {
            logger.error(e.toString(), e);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.impl.super_.AbstractEncryptedByteArray#performCipherImplFunction(byte[], int)
     */
    @Override
    protected byte[] performCipherImplFunction(byte[] inBytes,
            int operatingMode) throws AXSecurityException {
        try {
            // A new Cipher is created per call, so calls share no cipher state; mySecretKey and
            // ivParametrSpec must already be set. With PKCS5 padding, 20 input bytes encrypt to
            // 32.
            Cipher cipher= Cipher.getInstance(SUN_AES_CBC_ALGORITHM, "BCFIPS");
            cipher.init(operatingMode, mySecretKey, ivParametrSpec);
            return cipher.doFinal(inBytes);
        } catch (GeneralSecurityException e) {
            // The mode decides whether the message reports a failure to protect or to unprotect.
            if (operatingMode == Cipher.ENCRYPT_MODE) {
                throw new AXSecurityException ("Unable to protect data " + e.toString(), e);
            }
            throw new AXSecurityException ("Unable to unprotect data " + e.toString(), e);
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.impl.super_.AbstractEncryptedByteArray#generateSecretKey()
     */
    @Override
    protected void generateSecretKey() throws GeneralSecurityException {
        // The key generator comes from the default provider search, whereas the cipher is pinned
        // to BCFIPS.
        KeyGenerator keyGen= KeyGenerator.getInstance("AES");
        keyGen.init(128);
        mySecretKey=keyGen.generateKey();
        byte[] IV=new byte[16];

        // Falls back to the vendor's SecureRandom when none was supplied, and keeps it for later
        // calls and clones.
        if (null == mySecureRandom) {
            mySecureRandom = SecurityVendor.getInstance().getSecureRandom();
        }

        // 16 bytes matches the AES block size, which CBC needs for its IV.
        mySecureRandom.nextBytes(IV);
        ivParametrSpec = new IvParameterSpec(IV);
    }

}
