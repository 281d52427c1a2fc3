/*
 * Tests vendor selection through a system property. An unknown name fails with an error that names
 * it and leaves the vendor uninitialized. With the property cleared, j2se starts and exposes its
 * random source and provider names.
 */
package com.tibco.security;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.providers.SecurityVendor_j2se;

import org.junit.jupiter.api.Test;

class VendorTest {

	@Test
	void unknownVendorIsNamedThenJ2seStarts() throws Exception {
		System.setProperty(TIBCOSecurity.VENDOR_PROPERTY, "nosuch");
		AXSecurityException e = assertThrows(AXSecurityException.class, SecurityVendor::init);
		assertTrue(e.getMessage().contains("nosuch"), e.getMessage());
		assertFalse(SecurityVendor.isInitialized());
		// The property is cleared so that getVendor and getInstance below fall back to j2se.
		System.clearProperty(TIBCOSecurity.VENDOR_PROPERTY);

		assertEquals("j2se", TIBCOSecurity.getVendor());
		SecurityVendor v = SecurityVendor.getInstance();
		assertTrue(v instanceof SecurityVendor_j2se && SecurityVendor.isInitialized());
		assertSame(v.getSecureRandom(), TIBCOSecurity.getSecureRandom());
		assertEquals(8, TIBCOSecurity.getSecureRandom().generateSeed(8).length);
		assertEquals("SunJSSE", v.getJCEProvider(0));
		assertEquals("SunJCE", v.getJCEProvider(1));
		assertFalse(v.isFIPSMode());
		assertThrows(UnsupportedOperationException.class, () -> new SecurityVendor_j2se(null, true));
	}
}
