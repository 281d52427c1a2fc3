/*
 * Holds a private key as the DER encoding of a password-encrypted PKCS#8 EncryptedPrivateKeyInfo,
 * and turns it back into a PK when given the password. The bytes are set in one of three ways:
 * read from a stream (PEM is converted to DER first), copied from another instance, or produced by
 * encrypting a PK under a password with the BCFIPS provider. getPrivateKey then decrypts them with
 * the same password. Only the PK-based initialization refuses to run when bytes are already set;
 * the other two overwrite them.
 */
package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.CertUtils;
import com.tibco.security.PK;
import com.tibco.security.ShroudedPK;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

public class ShroudedPKImpl implements ShroudedPK {
    private static final long serialVersionUID = 1L;
    
    /**
     * DER-encoded encrypted key, or null until an init path sets it; getPrivateKey uses null to
     * mean not initialized.
     */
    private byte[] bytes;

    public ShroudedPKImpl() {
        super();
    }

    /**
     * Encrypts the key at once; bytes is still null here, so the already-initialized branch is
     * never taken from this constructor.
     */
    public ShroudedPKImpl(PKImpl key, char[] password) throws AXSecurityException {
        initFromPK(key, password);
    }
    
    /* (non-Javadoc)
     * @see com.tibco.security.ShroudedPK#getBytes()
     */
    public byte[] getBytes() throws AXSecurityException {
        // Hands out a copy, so callers cannot change the stored encoding through the returned
        // array.
        return bytes.clone();
    }

    /* (non-Javadoc)
     * @see com.tibco.security.ShroudedPK#getPrivateKey(char[])
     */
    public PK getPrivateKey(char[] pass) throws AXSecurityException {
        PrivateKey key = null;
        if (bytes != null) {
            try {
                PKCS8EncryptedPrivateKeyInfo encInfo = 
                    new PKCS8EncryptedPrivateKeyInfo(bytes); 
                // The decryptor is keyed only by the password; the encryption scheme and its
                // parameters are taken from the algorithm identifier stored inside the encrypted
                // structure.
                InputDecryptorProvider pkcs8Dec = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("BCFIPS").build(pass); 
                // A wrong password or corrupt bytes fails here or in the conversion below, and
                // reaches the caller as an AXSecurityException.
                PrivateKeyInfo pkInfo = encInfo.decryptPrivateKeyInfo(pkcs8Dec);
                JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BCFIPS");
                // Produces a JCA PrivateKey of whatever key algorithm the decrypted PKCS#8
                // structure names.
                key = converter.getPrivateKey(pkInfo);
                return new PKImpl(key);
            } catch (Exception e) {
                throw new AXSecurityException(e);
            }
        } else {
            throw new IllegalStateException("not initialized");
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.ShroudedPK#init(java.io.InputStream)
     */
    public void init(InputStream in) throws IOException, AXSecurityException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bis = new BufferedInputStream(in);
        int ch;
        // Copies the stream byte by byte until end of stream; the stream is left open for the
        // caller.
        while ((ch = bis.read()) != -1) {
            bos.write(ch);
        }
        bytes = bos.toByteArray();
        // PEM text is decoded and only the first DER block returned by pem2der is kept; DER input
        // is stored unchanged.
        if (CertUtils.isPEM(bytes)) {
            bytes = CertUtils.pem2der(new ByteArrayInputStream(bytes),
                null)[0];
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.ShroudedPK#init(com.tibco.security.PK, char[], int)
     */
    public void init(PK key, char[] pass, int storageAlg)
        throws AXSecurityException {
        // storageAlg is ignored; the key is always stored with AES-256-CBC
        initFromPK(key, pass);
    }
    
    private void initFromPK(PK key, char[] pass)
        throws AXSecurityException {
        // Once bytes is set, a second call throws instead of re-encrypting over the existing
        // encoding.
        if (bytes == null) {
            try {
                // Wraps the key's PKCS#8 form in an EncryptedPrivateKeyInfo under password-based
                // encryption through BCFIPS and keeps its DER encoding.
                bytes = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(key.getPrivateKey()).build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider("BCFIPS").build(pass)).getEncoded();
            } catch (Exception e) {
                throw new AXSecurityException(e);
            }
        } else {
            throw new IllegalStateException("already initialized?");
        }
    }

    /* (non-Javadoc)
     * @see com.tibco.security.ShroudedPK#init(java.lang.Object)
     */
    public void init(Object obj) throws AXSecurityException {
        // Only another ShroudedPKImpl is accepted; its encoding replaces any bytes already held
        // here.
        if (obj instanceof ShroudedPKImpl) {
            this.bytes = ((ShroudedPKImpl)obj).getBytes().clone();
        } else {
            // A null argument yields the message text "null" instead of a NullPointerException.
            throw new AXSecurityException( "Unsupported object type: " +
                (obj == null ? "null" : obj.getClass().getName()));
        }
    }
}
