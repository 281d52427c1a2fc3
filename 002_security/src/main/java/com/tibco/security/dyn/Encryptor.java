package com.tibco.security.dyn;

/**
 * What an {@link EncryptorFactory} makes.
 */
public interface Encryptor {
}
