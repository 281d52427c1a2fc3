package com.tibco.security.dyn;

import com.tibco.security.dyn.impl.EncryptorFactoryImpl;

import javax.security.auth.callback.CallbackHandler;

/**
 * newRandomInstance and newLocallyDerived differ only in the flag given to EncryptorFactoryImpl: false and true.
 */
public abstract class EncryptorFactory {

    public static EncryptorFactory newRandomInstance() {
        return new EncryptorFactoryImpl(false);
    }

    public static EncryptorFactory newInstance(CallbackHandler cbh, Object... args) {
        return new EncryptorFactoryImpl(cbh, args);
    }

    public static EncryptorFactory newLocallyDerived() {
        return new EncryptorFactoryImpl(true);
    }

    public abstract Encryptor newEncryptor();

}
