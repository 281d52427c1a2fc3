/*
 * Holds a JCA PrivateKey behind the PK interface without copying or checking it; getPrivateKey and
 * getContents return the same reference, which is null until set.
 */
package com.tibco.security.impl.ibm;

import com.tibco.security.AXSecurityException;
import com.tibco.security.PK;

import java.security.PrivateKey;

public class PKImpl implements PK {
    PrivateKey key = null;

    public PKImpl() {
        super();
    }

    protected PKImpl(PrivateKey key) throws AXSecurityException {
        init(key);
    }

    /* (non-Javadoc)
     * @see com.tibco.security.PK#init(java.security.PrivateKey)
     */
    public void init(PrivateKey key) throws AXSecurityException {
        // Accepts null here, whereas init(Object) rejects null because the instanceof check fails.
        this.key = key;
    }

    /* (non-Javadoc)
     * @see com.tibco.security.PK#init(java.lang.Object)
     */
    public void init(Object obj) throws AXSecurityException {
        if (obj instanceof PrivateKey) {
            key = (PrivateKey)obj;
        } else {
            throw new AXSecurityException("Unsupported object type");
        }
    }

    public PrivateKey getPrivateKey() throws AXSecurityException {
        return key;
    }

    public Object getContents() throws AXSecurityException {
        return key;
    }
}
