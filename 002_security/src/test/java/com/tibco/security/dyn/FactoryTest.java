/*
 * Smoke test that each encryptor and decryptor factory method yields a non-null instance. It also
 * checks that a decryptor factory built with a null handler returns a DSA certificate with a fixed
 * subject for an arbitrary DN.
 */
package com.tibco.security.dyn;

import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.DN;
import java.security.cert.X509Certificate;
import org.junit.jupiter.api.Test;

class FactoryTest {
	@Test
	void factories() {
		assertNotNull(EncryptorFactory.newRandomInstance().newEncryptor());
		// This callback handler ignores every callback it receives.
		assertNotNull(EncryptorFactory.newInstance(cbs -> {}, "x").newEncryptor());
		assertNotNull(EncryptorFactory.newLocallyDerived().newEncryptor());
		assertNotNull(DecryptorFactory.newRandomInstance().newDecryptor());
		DecryptorFactory f = DecryptorFactory.newInstance(null, "x");
		assertNotNull(f.newDecryptor());
		X509Certificate c = f.getPublicKey(new DN("CN=any"));
		assertEquals("DSA", c.getPublicKey().getAlgorithm());
		assertTrue(c.getSubjectX500Principal().getName().contains("CN=Entrust"));
	}
}
