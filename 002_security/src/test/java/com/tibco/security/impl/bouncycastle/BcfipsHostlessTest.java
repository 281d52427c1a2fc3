/*
 * Runs without BcfipsHost, so BCJSSE is never registered. It checks that starting the bcfips
 * vendor then fails with an AXSecurityException naming NoSuchMethodException, leaves the vendor
 * uninitialised and leaves SunJSSE registered. It also checks that the failed start has still set
 * a cacerts.bcfks trust store under java.home and a BCFKS key store type.
 */
package com.tibco.security.impl.bouncycastle;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.AXSecurityException;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.impl.OoOO.SecurityVendor;

import java.security.Security;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.junit.jupiter.api.Test;

class BcfipsHostlessTest {
	@Test
	void vendorRefusesTlsProviderWithoutProviderConstructor() {
		Security.insertProviderAt(new BouncyCastleFipsProvider(), 1);
		System.setProperty(TIBCOSecurity.VENDOR_PROPERTY, "bcfips");
		AXSecurityException e = assertThrows(AXSecurityException.class, SecurityVendor::init);
		assertTrue(e.getMessage().contains("NoSuchMethodException"), e.getMessage());
		assertFalse(SecurityVendor.isInitialized());
		assertEquals(System.getProperty("java.home") + "/lib/security/cacerts.bcfks", System.getProperty("javax.net.ssl.trustStore"));
		assertEquals("BCFKS", System.getProperty("javax.net.ssl.keyStoreType"));
		assertNotNull(Security.getProvider("SunJSSE"));
	}
}
