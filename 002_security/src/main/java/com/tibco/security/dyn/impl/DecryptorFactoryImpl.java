package com.tibco.security.dyn.impl;

import com.tibco.security.dyn.Decryptor;
import com.tibco.security.dyn.DecryptorFactory;

import javax.security.auth.callback.CallbackHandler;

/**
 * The decryptor factory made by {@link DecryptorFactory#newRandomInstance()} (no handler, no
 * arguments) and {@link DecryptorFactory#newInstance(CallbackHandler, Object...)}.
 */
public class DecryptorFactoryImpl extends DecryptorFactory {

	public DecryptorFactoryImpl(CallbackHandler callbackHandler, Object... args) {
	}

	public Decryptor newDecryptor() {
		return new Decryptor() {
		};
	}
}
