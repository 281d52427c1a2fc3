package com.tibco.security.dyn.impl;

import java.io.ObjectStreamException;
import java.security.KeyRep;

import javax.crypto.SecretKey;

/**
 * A raw AES key. It serializes as a {@link KeyRep}, the form a JCEKS key store on JDK 17 accepts
 * when it reads a secret key back (it then returns a SecretKeySpec with the same bytes).
 */
public class MyRawSecretKey implements SecretKey {

	private static final long serialVersionUID = 1L;

	private final byte[] key;

	public MyRawSecretKey(byte[] key) {
		this.key = key.clone();
	}

	public String getAlgorithm() {
		return "AES";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return key.clone();
	}

	protected Object writeReplace() throws ObjectStreamException {
		return new KeyRep(KeyRep.Type.SECRET, getAlgorithm(), getFormat(), getEncoded());
	}
}
