package com.tibco.security.dyn;

/**
 * What an {@link EncryptorFactory} makes. No member of it is called anywhere.
 */
public interface Encryptor {
}
