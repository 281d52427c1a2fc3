/*
 * Checks that with IBMJCE registered first and the vendor set to ibm, CryptoVendor.getInstance is
 * usable directly and round-trips text with algorithm 0 and a key from Crypto.generateKey(0).
 */
package com.tibco.security.impl.ibm;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.crypto.provider.IBMJCE;
import com.tibco.security.Crypto;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.impl.OoOO.CryptoVendor;
import java.security.Security;
import org.junit.jupiter.api.Test;

/** Its own JVM, so no identity has built a crypto vendor before. */
class IbmCryptoVendorTest {

	@Test
	void legacyCipherWithoutIdentity() throws Exception {
		Security.insertProviderAt(new IBMJCE(), 1);
		System.setProperty(TIBCOSecurity.VENDOR_PROPERTY, "ibm");
		byte[] key = Crypto.generateKey(0);
		char[] text = "Whitebait".toCharArray();
		CryptoVendor v = CryptoVendor.getInstance();
		assertArrayEquals(text, v.decrypt(v.encrypt(text, 0, key), 0, key));
	}
}
