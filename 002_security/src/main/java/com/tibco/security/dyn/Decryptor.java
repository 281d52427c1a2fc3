package com.tibco.security.dyn;

/**
 * What a {@link DecryptorFactory} makes. No member of it is called anywhere.
 */
public interface Decryptor {
}
