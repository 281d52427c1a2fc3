package com.tibco.security.dyn.impl;

import com.tibco.security.dyn.Encryptor;
import com.tibco.security.dyn.EncryptorFactory;

import javax.security.auth.callback.CallbackHandler;

/**
 * The encryptor factory made by {@link EncryptorFactory}: random (false) or locally derived (true),
 * or from a handler and arguments.
 */
public class EncryptorFactoryImpl extends EncryptorFactory {

	public EncryptorFactoryImpl(boolean locallyDerived) {
	}

	public EncryptorFactoryImpl(CallbackHandler callbackHandler, Object... args) {
	}

	public Encryptor newEncryptor() {
		return new Encryptor() {
		};
	}
}
