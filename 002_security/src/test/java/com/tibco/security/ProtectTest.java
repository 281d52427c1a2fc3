/*
 * Round-trips a password-protected private key, encrypted byte arrays and string buffers, and the
 * CryptoVendor ciphers. It checks equality, cloning and wiping, and that wrong keys and unknown
 * algorithm numbers are refused.
 */
package com.tibco.security;

import static com.tibco.security.Pki.PW;
import static org.junit.jupiter.api.Assertions.*;

import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.OoOO.CryptoVendor;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;

import org.junit.jupiter.api.Test;

class ProtectTest {

	@Test
	void shroudedKeyRoundTrip() throws Exception {
		KeyPair kp = Pki.keys(1)[0];
		// The key is shrouded with PW, then read back both directly and from its serialized bytes.
		ShroudedPK spk = PKFactory.createShroudedPK(PKFactory.createPK(kp.getPrivate()), PW, 2);
		assertEquals(kp.getPrivate(), spk.getPrivateKey(PW).getPrivateKey());
		ShroudedPK read = SecurityVendor.getInstance().allocateShroudedPK();
		read.init(new ByteArrayInputStream(spk.getBytes()));
		assertEquals(kp.getPrivate(), read.getPrivateKey(PW).getPrivateKey());
		assertThrows(AXSecurityException.class, () -> read.getPrivateKey("wrong".toCharArray()));
	}

	@Test
	void encryptedByteArrayModes() throws Exception {
		EncryptedByteArray last = null;
		for (int mode : new int[] { 0, 1, 2, 7 }) {
			EncryptedByteArray a = SecurityVendor.getInstance().allocateEncryptedByteArray();
			a.init(new byte[] { 1, 2, 3, 4 }, mode);
			// Mode 7 reports a sensitivity of 1. Content and equality do not depend on the mode,
			// so every array equals the one before it.
			assertEquals(mode == 7 ? 1 : mode, a.getSensitivity());
			assertArrayEquals(new byte[] { 1, 2, 3, 4 }, a.getByteArray());
			if (last != null)
				assertEquals(last, a);
			last = a;
		}
		EncryptedByteArray c = (EncryptedByteArray) last.clone();
		assertEquals(last, c);
		EncryptedByteArray other = SecurityVendor.getInstance().allocateEncryptedByteArray();
		other.init(new ByteArrayInputStream(new byte[] { 1, 2, 3, 5 }), 2);
		assertNotEquals(last, other);
		other.init(last);
		assertEquals(last, other);
		// Wiping empties the array and makes it differ from its clone, so the clone must keep
		// separate content.
		last.wipe();
		assertArrayEquals(new byte[0], last.getByteArray());
		assertNotEquals(last, c);

		EncryptedStringBuffer s = SecurityVendor.getInstance().allocateEncryptedStringBuffer(), sc = (EncryptedStringBuffer) s.clone();
		assertNotSame(s, sc);
		assertEquals(s, sc);
		assertNotEquals(s, "text");
	}

	@Test
	void legacyCipherRoundTrip() throws Exception {
		char[] text = "Grüße €!".toCharArray();
		byte[] des3 = Crypto.generateKey(3);
		// keys[alg] is the key for algorithm number alg. Numbers 3 and 4 share one 24-byte key,
		// and number 2 takes arbitrary bytes.
		byte[][] keys = { Crypto.generateKey(0), Crypto.generateKey(1), "any key".getBytes(java.nio.charset.StandardCharsets.UTF_16), des3, des3 };
		assertEquals(8, keys[1].length);
		assertEquals(24, des3.length);
		CryptoVendor v = CryptoVendor.getInstance();
		for (int alg = 0; alg < 5; alg++)
			assertArrayEquals(text, v.decrypt(v.encrypt(text, alg, keys[alg]), alg, keys[alg]), "alg " + alg);
		// Two fixed keys, k1 = 0..23 and k2 = 9..32; decrypting under the wrong one must throw.
		byte[] k1 = new byte[24], k2 = new byte[24];
		for (int i = 0; i < 24; i++) {
			k1[i] = (byte) i;
			k2[i] = (byte) (i + 9);
		}
		byte[] enc = v.encrypt(text, 3, k1);
		assertThrows(AXSecurityException.class, () -> v.decrypt(enc, 3, k2));
		assertThrows(AXSecurityException.class, () -> v.encrypt(text, 5, k1));
		assertThrows(AXSecurityException.class, () -> Crypto.generateKey(2));
	}
}
