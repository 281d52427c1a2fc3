package com.tibco.security;

import com.tibco.security.impl.OoOO.SecurityVendor;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes a key pair and either a PKCS#10 certificate request or a self-signed
 * certificate for it. The private key is kept shrouded under the given password.
 */
public abstract class CSR {

	protected static final Logger logger = LoggerFactory.getLogger(CSR.class);

	/** The CSR of the vendor in use. */
	public static CSR getInstance() throws AXSecurityException {
		return SecurityVendor.getInstance().allocateCSR();
	}

	/**
	 * @return the DER encoded PKCS#10 request, signed with the new key
	 */
	public abstract byte[] generateCSR(char[] keyPassword, int keySize, String keyAlgorithm, DN dn)
			throws AXSecurityException;

	public abstract Cert generateSelfSignedCert(char[] keyPassword, int keySize, String keyAlgorithm, DN dn,
			Date notBefore, Date notAfter, BigInteger serial) throws AXSecurityException;

	/** The private key of the last generated pair, shrouded. */
	public abstract ShroudedPK getPrivateKey();

	public abstract PublicKey getPublicKey();
}
