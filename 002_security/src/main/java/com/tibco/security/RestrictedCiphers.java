package com.tibco.security;

/**
 * Cipher strength levels that SSL factories restrict their cipher suites to.
 */
public class RestrictedCiphers {

	/** In this order: the ordinals are the values of the disabled-ciphers settings. */
	public enum CipherStrength {
		AllCiphers, NoExportableCiphers, AtLeast128Bit, MoreThan128Bit, AtLeast256Bit;

		public static CipherStrength fromOrdinal(int ordinal) {
			if (ordinal < 0 || ordinal >= values().length)
				throw new IllegalArgumentException("no cipher strength " + ordinal);
			return values()[ordinal];
		}
	}
}
