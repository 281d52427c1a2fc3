package com.tibco.security;

import com.tibco.security.impl.OoOO.SecurityVendor;

import java.security.PrivateKey;

/**
 * Makes private key objects of the vendor in use.
 */
public class PKFactory {

	private PKFactory() {
	}

	public static PK createPK(PrivateKey key) throws AXSecurityException {
		PK pk = SecurityVendor.getInstance().allocatePK();
		pk.init(key);
		return pk;
	}

	/**
	 * Shrouds a key under a password.
	 *
	 * @param storageAlg the storage algorithm of the vendor's ShroudedPK
	 */
	public static ShroudedPK createShroudedPK(PK key, char[] password, int storageAlg) throws AXSecurityException {
		ShroudedPK spk = SecurityVendor.getInstance().allocateShroudedPK();
		spk.init(key, password, storageAlg);
		return spk;
	}
}
