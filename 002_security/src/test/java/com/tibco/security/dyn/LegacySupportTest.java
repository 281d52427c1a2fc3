/*
 * Steps LegacySupport through its lifecycle in a fixed order, because static fields carry state
 * between the methods. The key store must be initialised before any application context. cfg and
 * key from the second test are reused by the third and fourth, and master is the key active when
 * no context name is given. Starting a context makes its AES key visible through LegacyKeys until
 * it is ended. A symmetric key session likewise has to be ended before another can start.
 */
package com.tibco.security.dyn;

import static com.tibco.security.dyn.LegacySupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.DN;
import com.tibco.security.dyn.impl.LegacyKeys;
import java.security.cert.X509Certificate;
import java.util.Base64;
import javax.crypto.SecretKey;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import org.junit.jupiter.api.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LegacySupportTest {
	/**
	 * Answers the first callback as a PasswordCallback; a different first callback type would
	 * raise ClassCastException.
	 */
	static final CallbackHandler H = cbs -> ((PasswordCallback) cbs[0]).setPassword("pw".toCharArray());
	static byte[] cfg;
	static SecretKey key, master;

	@Test @Order(1)
	void beforeInit() {
		// Before initKeyStore, creating a context and re-initialising are state errors, while the
		// three-argument init with nulls is an argument error.
		assertThrows(IllegalStateException.class, () -> initApplicationContext(null, null));
		assertThrows(IllegalStateException.class, () -> reInitKeyStore(H));
		assertThrows(IllegalArgumentException.class, () -> initKeyStore(null, null, null));
	}

	@Test @Order(2)
	void appContext() {
		initKeyStore(H);
		// No name and no config give null; a name alone creates a context and returns its config
		// blob.
		assertNull(initApplicationContext(null, null));
		cfg = initApplicationContext("a", null);
		assertNotNull(cfg);
		// A config without a name is an argument error, and a two-byte config that cannot be read
		// fails.
		assertThrows(IllegalArgumentException.class, () -> initApplicationContext(null, cfg));
		assertThrows(RuntimeException.class, () -> initApplicationContext("x", new byte[]{1, 2}));
		startApplicationContext("a");
		key = LegacyKeys.getAppContextKey();
		assertEquals("AES", key.getAlgorithm());
		// While context "a" is active, starting it again or touching the key store throws.
		assertThrows(IllegalStateException.class, () -> startApplicationContext("a"));
		assertThrows(IllegalStateException.class, () -> initKeyStore(H));
		assertThrows(IllegalStateException.class, () -> reInitKeyStore(H));
		endApplicationContext("a");
		assertNull(LegacyKeys.getAppContextKey());
		assertThrows(IllegalStateException.class, () -> endApplicationContext("a"));
		assertThrows(IllegalStateException.class, () -> startApplicationContext("none"));
		// Importing cfg under another name returns null and restores the same key bytes, so the
		// blob carries the context key.
		assertNull(initApplicationContext("b", cfg));
		startApplicationContext("b");
		assertArrayEquals(key.getEncoded(), LegacyKeys.getAppContextKey().getEncoded());
		endApplicationContext("b");
		// A null name starts the master context, whose key is 32 bytes (256 bits).
		startApplicationContext(null);
		master = LegacyKeys.getAppContextKey();
		assertEquals(32, master.getEncoded().length);
		endApplicationContext(null);
	}

	@Test @Order(3)
	void symmetricKey() {
		X509Certificate c = getKeyPair(new DN("CN=a,O=b"));
		// getKeyPair matches DNs regardless of case and spacing and returns the same cached
		// certificate.
		assertSame(c, getKeyPair(new DN("cn=a, o=b")));
		// An unknown context name is rejected before any session starts.
		assertThrows(IllegalArgumentException.class, () -> encryptForRecipient("none", c));
		assertThrows(IllegalStateException.class, LegacySupport::endSymmetricKey);
		X509Certificate d = getKeyPair(new DN("CN=d"));
		assertNotEquals(c, d);
		assertEquals(2048, ((java.security.interfaces.RSAPublicKey) d.getPublicKey()).getModulus().bitLength());
		// The result is "#!#" followed by Base64 of the context "a" key, showing that
		// encryptForRecipient wrapped that key for certificate d.
		String s = startSymmetricKey(encryptForRecipient("a", d));
		assertEquals("#!#" + Base64.getEncoder().encodeToString(key.getEncoded()), s);
		assertThrows(IllegalStateException.class, () -> startSymmetricKey(encryptForRecipient("a", d)));
		endSymmetricKey();
		assertNull(LegacyKeys.getSymmetricKey());
		// Wrapping for c instead of d is refused as a state error, even with no session open.
		assertThrows(IllegalStateException.class, () -> startSymmetricKey(encryptForRecipient("a", c)));
		// A null context name wraps the master key captured in the second test.
		assertEquals("#!#" + Base64.getEncoder().encodeToString(master.getEncoded()), startSymmetricKey(encryptForRecipient(null, d)));
		endSymmetricKey();
	}

	@Test @Order(4)
	void reInit() {
		// After this re-init cfg still imports; after the two-argument re-init with a different
		// string it no longer does.
		reInitKeyStore(null, null, "pw");
		assertNull(initApplicationContext("c", cfg));
		reInitKeyStore(null, "other");
		assertThrows(RuntimeException.class, () -> initApplicationContext("d", cfg));
	}
}
