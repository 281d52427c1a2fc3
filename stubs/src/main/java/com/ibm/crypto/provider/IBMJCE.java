/*
 * Stand-in for the IBM JDK's JCA provider com.ibm.crypto.provider.IBMJCE (provider name "IBMJCE"), written from
 * its callers in this project. It serves only the services they ask it for, each by handing on to the same
 * service of another installed provider (the JDK's): the IBMSecureRandom generator (the JDK's DRBG), the RSA,
 * DSA and EC key-pair generators, the SHA256withRSA, SHA256withDSA and SHA256withECDSA signatures, and the AES,
 * DES and DESede key generators.
 */
package com.ibm.crypto.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

public final class IBMJCE extends Provider {

	private static final long serialVersionUID = 1L;

	public IBMJCE() {
		super("IBMJCE", "1.0", "Stand-in for the IBM JCE provider, handing on to the JDK's providers");
		putService(new Forward(this, "SecureRandom", "IBMSecureRandom"));
		for (String alg : new String[] { "RSA", "DSA", "EC" }) {
			putService(new Forward(this, "KeyPairGenerator", alg));
		}
		for (String alg : new String[] { "SHA256withRSA", "SHA256withDSA", "SHA256withECDSA" }) {
			putService(new Forward(this, "Signature", alg));
		}
		for (String alg : new String[] { "AES", "DES", "DESede" }) {
			putService(new Forward(this, "KeyGenerator", alg));
		}
	}

	/** A service whose instance is the same service of the first other provider that has it. */
	private static final class Forward extends Service {

		Forward(Provider p, String type, String alg) {
			super(p, type, alg, Forward.class.getName(), null, null);
		}

		@Override
		public Object newInstance(Object param) throws NoSuchAlgorithmException {
			if (getType().equals("SecureRandom")) {
				return new RandomSpi(SecureRandom.getInstance("DRBG"));
			}
			for (Provider p : Security.getProviders()) {
				if (p != getProvider() && p.getService(getType(), getAlgorithm()) != null) {
					return p.getService(getType(), getAlgorithm()).newInstance(param);
				}
			}
			throw new NoSuchAlgorithmException("no other provider has " + getType() + "." + getAlgorithm());
		}
	}

	private static final class RandomSpi extends SecureRandomSpi {

		private static final long serialVersionUID = 1L;
		private final SecureRandom random;

		RandomSpi(SecureRandom random) {
			this.random = random;
		}

		@Override
		protected void engineSetSeed(byte[] seed) {
			random.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			random.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return random.generateSeed(numBytes);
		}
	}
}
