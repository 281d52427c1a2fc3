package com.tibco.security.dyn;

import com.tibco.security.dyn.impl.C;

import javax.security.auth.callback.CallbackHandler;

/**
 * newRandomInstance and newLocallyDerived differ only in the flag given to C: false and true.
 */
public abstract class EncryptorFactory {

    public static EncryptorFactory newRandomInstance() {
        return new C(false);
    }

    public static EncryptorFactory newInstance(CallbackHandler cbh, Object... args) {
        return new C(cbh, args);
    }

    public static EncryptorFactory newLocallyDerived() {
        return new C(true);
    }

    public abstract Encryptor newEncryptor();

}
