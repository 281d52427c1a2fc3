/*
 * Builds an identity backed by a BCFIPS key store, either loaded from a stream or assembled in
 * memory from one private key and its chain. Stream loading normalizes the PKCS12 and BCFKS type
 * names, loads the store and hands it to init(KeyStore, char[]), which delegates to a
 * three-argument init. The trusted-roots variant first does that load and then rebuilds each
 * existing chain from its leaf against the sorted roots.
 */
package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.impl.OoOO.IdentityBase;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.CryptoVendorImpl_bcfips;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * Implementation class for Identity using BCFIPS Libraries
 * 
 */
public class IdentityImpl
	extends IdentityBase
	implements Identity
{
	private void initProvider()
		throws Exception
	{
		// Only constructs the vendor object; the in-memory init calls this before creating its key
		// store.
		new CryptoVendorImpl_bcfips();
	}

	/**
	 * Read once at class load from the vendor's first provider slot.
	 */
	static String jceProvider = SecurityVendor.getInstance().getJCEProvider(0);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Identity#init(java.io.InputStream,
	 *      java.lang.String, char[])
	 */
	public void init(InputStream keyInpStream,
	                 String keyStoreType,
	                 char[] password)
		throws AXSecurityException
	{
		try {
			// The field keeps the caller's spelling; only the local variable is normalized below.
			this.keyStoreType = keyStoreType;
			this.password = password;
			// PKCS12 and BCFKS, in any case, become lower-case names; any other type is passed to
			// BCFIPS unchanged.
			if (keyStoreType.equalsIgnoreCase("PKCS12")) {
				keyStoreType = "pkcs12";
			} else if (keyStoreType.equalsIgnoreCase("BCFKS")) {
				keyStoreType = "bcfks";
			}
			keyStore= KeyStore.getInstance(keyStoreType, "BCFIPS");
			keyStore.load(keyInpStream, password);
			init(keyStore, password);
		} catch (Exception e) {
			// Every failure, including a wrong password, is reported with this message and the
			// cause attached.
			throw new AXSecurityException("BCFIPS only supports PKCS12 or BCFKS keystore formats: " + e, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Identity#init(java.io.InputStream,
	 *      java.lang.String, char[], com.tibco.security.Cert[])
	 */
	public void init(InputStream keyInpStream,
	                 String keyStoreType,
	                 char[] password,
	                 Cert[] trustedRoots)
		throws AXSecurityException, IOException
	{
		if (trustedRoots == null) { throw new AXSecurityException("null cert chain array found.");}

		// Sorted before use; the first sorted root is named in the error messages below.
		Cert[] sortedTrustedRoots = CertUtils.sortCerts(trustedRoots);

		init(keyInpStream, keyStoreType, password);
		// Only the leaf, signingChain[0], is kept, and the rest of the chain is rebuilt and
		// verified against the roots. A signing key without a chain is left as it is.
		if (signingPK !=null && signingChain != null){
			try{
				signingChain = CertUtils.insertAndVerifyChain(signingChain[0], sortedTrustedRoots);
			} catch (Exception e) {
				throw new AXSecurityException("The signing certificate chain mismatch. The inputted chain for ["
												+sortedTrustedRoots[0].getSubjectDN().toString()
												+"] is not for the private key of ["
												+ signingChain[0].getSubjectDN().toString()
												+ "] or cert verification error",e);
			}

		}
		if (encryptionPK !=null && encryptionChain != null) {
			try {
				encryptionChain = CertUtils.insertAndVerifyChain(encryptionChain[0], sortedTrustedRoots);
			} catch (Exception e) {
				throw new AXSecurityException("The encryption certificate chain mismatch. The inputted chain for ["
														+sortedTrustedRoots[0].getSubjectDN().toString()
														+"] is not for the private key of ["
														+ encryptionChain[0].getSubjectDN().toString()
														+ "] or cert verification error",e);
			}
		} else if (encryptionPK !=null){
			// Unlike the signing case, an encryption key with no chain is an error.
			throw new AXSecurityException("The encryption certificate is missing.");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Identity#init(java.security.KeyStore,
	 *      char[])
	 */
	public void init(KeyStore inKeyStore,
	                 char[] password)
		throws AXSecurityException
	{
		// Passes null as the third argument.
		init(inKeyStore, password, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.Identity#init(com.tibco.security.PK,
	 *      char[], com.tibco.security.Cert[], java.lang.String)
	 */
	public void init(PK toProtect,
	                 char[] password,
	                 Cert[] chain,
	                 String alias)
		throws AXSecurityException
	{
		try {

			this.password = password;

			this.initProvider();
			keyStore = KeyStore.getInstance("pkcs12", "BCFIPS");

			// Loading with a null stream creates an empty store instead of reading one.
			keyStore.load(null, password);
			// One sorted chain and, below, one key serve both signing and encryption.
			signingChain = encryptionChain = CertUtils.sortCerts(chain);

			encryptionPK = toProtect;
			signingPK = toProtect;

			// convert to java security types
			X509Certificate[] x509CertChain = null;

			if (chain != null) {
				x509CertChain = CertUtils.convertCertificateList(chain);
			}

			// Stored under the fixed alias "key", protected by the same password used for the
			// store.
			keyStore.setKeyEntry("key", toProtect.getPrivateKey(), password, x509CertChain);

		} catch (Exception e) {
			throw new AXSecurityException("ERROR loading PK: " + e, e);
		}
	}
}
