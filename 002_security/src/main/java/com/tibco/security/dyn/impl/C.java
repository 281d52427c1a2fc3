package com.tibco.security.dyn.impl;

import com.tibco.security.dyn.Encryptor;
import com.tibco.security.dyn.EncryptorFactory;

import javax.security.auth.callback.CallbackHandler;

/**
 * The encryptor factory made by {@link EncryptorFactory}: random (false) or locally derived (true),
 * or from a handler and arguments. It holds what it is given.
 */
public class C extends EncryptorFactory {

	private final boolean locallyDerived;
	private final CallbackHandler callbackHandler;
	private final Object[] args;

	public C(boolean locallyDerived) {
		this.locallyDerived = locallyDerived;
		this.callbackHandler = null;
		this.args = null;
	}

	public C(CallbackHandler callbackHandler, Object... args) {
		this.locallyDerived = false;
		this.callbackHandler = callbackHandler;
		this.args = args;
	}

	public Encryptor newEncryptor() {
		return new Encryptor() {
		};
	}
}
