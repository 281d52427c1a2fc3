/*
 * Checks how the ibm vendor starts. A missing provider class named in com.tibco.jceProviderClass
 * makes init fail without initialising and without registering IBMJCE. Once the property is
 * cleared, TIBCOSecurity.getSecureRandom starts the vendor, which appends IBMJCE itself and serves
 * its IBMSecureRandom.
 */
package com.tibco.security.impl.ibm;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.AXSecurityException;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.impl.OoOO.SecurityVendor;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class IbmVendorStartTest {

	@Test
	void insertsIbmjceUnlessConfiguredAndServesItsSecureRandom() {
		System.setProperty(TIBCOSecurity.VENDOR_PROPERTY, "ibm");
		System.setProperty("com.tibco.jceProviderClass", "com.ibm.crypto.provider.Missing");
		AXSecurityException e = assertThrows(AXSecurityException.class, SecurityVendor::init);
		assertTrue(e.getMessage().contains("cannot initialize security provider"), e.getMessage());
		// After the failed init the vendor is left uninitialised and IBMJCE is not registered.
		assertFalse(SecurityVendor.isInitialized());
		assertNull(Security.getProvider("IBMJCE"));

		System.clearProperty("com.tibco.jceProviderClass");
		// getSecureRandom alone triggers the vendor start here.
		SecureRandom r = TIBCOSecurity.getSecureRandom();
		assertEquals("IBMSecureRandom", r.getAlgorithm());
		Provider p = SecurityVendor.getInstance().getProvider();
		assertSame(p, r.getProvider());
		assertEquals("IBMJCE", SecurityVendor.getInstance().getJCEProvider(0));
		Provider[] all = Security.getProviders();
		// IBMJCE is appended at the end of the provider list, not inserted at the front.
		assertSame(p, all[all.length - 1]);
		byte[] a = new byte[16], b = new byte[16];
		r.nextBytes(a);
		r.nextBytes(b);
		// Two 16-byte draws must differ, a minimal check that the generator produces output.
		assertFalse(Arrays.equals(a, b));
	}
}
