package com.tibco.security.dyn;

/**
 * What a {@link DecryptorFactory} makes.
 */
public interface Decryptor {
}
