/*
 * Fills an Identity's key store, password, key store type, and signing and encryption keys and
 * chains, either by loading a key store from a stream or by building an in-memory PKCS12 store
 * around one key and certificate chain. The stream overload with an owner chain first loads the
 * store, then joins the supplied sorted chain to the loaded signing and encryption chains through
 * CertUtils, reporting any mismatch. The key-based overload uses one key and one sorted chain for
 * both signing and encryption.
 */
package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.impl.OoOO.IdentityBase;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.CryptoVendorImpl_j2se;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * the identity class.
 */

public class IdentityImpl extends IdentityBase implements Identity {

    /**
     * default JCE provider.
     */
	static String 		defaultProvider = SecurityVendor.getInstance().getJCEProvider(0);

    /**
     * Creates a CryptoVendorImpl_j2se without keeping it; any exception it throws is wrapped by
     * the caller.
     */
    private void registerCryptoVendor() throws Exception {
        new CryptoVendorImpl_j2se();
    }

	/*
	 * (non-Javadoc)
	 * @see com.tibco.security.Identity#init(java.io.InputStream, java.lang.String, char[])
	 */
    public void init(InputStream store, String storeType, char[] password)
            throws AXSecurityException {
        try {
            this.keyStoreType = storeType;
            // The password is cloned, so later clearing of the caller's array leaves the stored
            // copy intact; a null password throws inside the try and is wrapped.
            this.password = password.clone();
            String store_Type = storeType;

            // Only PKCS12, in any case, is rewritten; other types reach KeyStore.getInstance as
            // given.
            if (store_Type.equalsIgnoreCase("PKCS12")) {
            	store_Type = "pkcs12";
            }

            keyStore = KeyStore.getInstance(store_Type);
            keyStore.load(store, password);

            // The loaded store and the caller's password go to init(KeyStore, char[]), which
            // passes null as the third argument to an inherited init.
            init(keyStore, password);
        }
        catch (Exception e) {
            throw new AXSecurityException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.tibco.security.Identity#init(java.io.InputStream, java.lang.String, char[], com.tibco.security.Cert[])
     */
	public void init(InputStream store, String storeType, char[] password,
			Cert[] owner_chain) throws AXSecurityException, IOException {
		// A null chain is rejected before the store is read.
		if (owner_chain == null) {
			throw new AXSecurityException("null cert chain array found.");
		}

		// sort the input cert chain
		Cert[] sorted_owner_chain = CertUtils.sortCerts(owner_chain);

		// The checks below read the signing and encryption fields as they stand after this load.
		init(store, storeType, password);

        if (signingPK != null && signingChain != null) {
			try {
				// The signing chain is replaced by the merged and verified chain that starts from
				// its first certificate; any failure becomes one mismatch message that names both
				// subject DNs and keeps the cause.
				signingChain = CertUtils.insertAndVerifyChain(signingChain[0], sorted_owner_chain);
			}
			catch (Exception e) {
				throw new AXSecurityException("The signing certificate chain mismatch. "
						+ "The inputted chain for [" + sorted_owner_chain[0].getSubjectDN().toString()
						+ "] is not for the private key of [" + signingChain[0].getSubjectDN().toString()
						+ "] or cert verification error",
						e);
			}
        }

        // Unlike the signing branch, an encryption key loaded without a chain is rejected.
        if (encryptionPK != null && encryptionChain != null) {
			try {
				encryptionChain = CertUtils.insertAndVerifyChain(encryptionChain[0], sorted_owner_chain);
			}
			catch (Exception e) {
				throw new AXSecurityException("The encryption certificate chain mismatch. "
						+ "The inputted chain for [" + sorted_owner_chain[0].getSubjectDN().toString()
						+ "] is not for the private key of [" + encryptionChain[0].getSubjectDN().toString()
						+ "] or cert verification error",
						e);
			}
        }
        else if (encryptionPK != null) {
        	// no encryption chain yet we have an encryption key.
        	throw new AXSecurityException("The encryption certificate is missing.");
        }
	}

    /*
     * (non-Javadoc)
     * @see com.tibco.security.Identity#init(java.security.KeyStore, char[])
     */
    public void init(KeyStore keyStore, char[] password)
            throws AXSecurityException {
    	init(keyStore, password, null);
	}

    /*
     * (non-Javadoc)
     * @see com.tibco.security.Identity#init(com.tibco.security.PK, char[], com.tibco.security.Cert[], java.lang.String)
     */
	public void init(PK key, char[] password, Cert[] encodedCert, String alias)
			throws AXSecurityException {
        try {
            this.password = password.clone();

			registerCryptoVendor();

			// An empty PKCS12 store from the SunJSSE provider is created by loading from null.
			keyStore = KeyStore.getInstance("PKCS12", "SunJSSE");
			keyStore.load(null, password);

            /**  as there is only one signing and encryption chain, let the two have the same chain.
            */
            Cert[] sorted_encodedCert = CertUtils.sortCerts(encodedCert);
            // Both fields refer to the same sorted array.
            signingChain = encryptionChain = sorted_encodedCert;

            /**  as there is only one signing and encryption key, let the two have the same key.
             */
            encryptionPK = key;
            signingPK = key;

			X509Certificate[] x509chain = null;
			// The keystore entry receives the sorted chain, as the fields above.
			if (encodedCert != null)
				x509chain = CertUtils.convertCertificateList(sorted_encodedCert);

			// The entry goes under the fixed alias "key"; a null chain is rejected by KeyStore for
			// a private key entry, and that exception is wrapped.
			keyStore.setKeyEntry("key", key.getPrivateKey(), password, x509chain);
        }
        catch (Exception ae) {
            throw new AXSecurityException(ae);
        }
	}
}
