/*
 * Supplies the vendor-specific parts of EncryptedStringBufferBase. It defines how each
 * EncryptedByteArray is created, using the j2se implementation seeded with the security vendor's
 * SecureRandom. It also defines cloning, which copies through init, and equality, which compares
 * the encrypted contents.
 */
package com.tibco.security.impl.ibm;

import com.tibco.security.AXSecurityException;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.EncryptedStringBuffer;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.j2se.EncryptedByteArrayImpl;
import com.tibco.security.impl.super_.EncryptedStringBufferBase;

public class EncryptedStringBufferImpl extends EncryptedStringBufferBase
        implements EncryptedStringBuffer {

    /**
     * Each byte array is created with the security vendor's SecureRandom.
     */
    protected EncryptedByteArray createEncryptedByteArray(byte[] buf, int sensitivity) throws AXSecurityException {
        EncryptedByteArray eba = new EncryptedByteArrayImpl(SecurityVendor.getInstance().getSecureRandom());
        // The sensitivity level is passed through unchanged to the byte array's init.
        eba.init(buf, sensitivity);
        return eba;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        try {
            EncryptedStringBufferImpl dest = new EncryptedStringBufferImpl();
            // The copy is filled through init(this); if that fails, the error is logged and null
            // is returned rather than thrown.
            dest.init( this );
            return dest;
        } catch (AXSecurityException e) {
            logger.error(e.toString(), e);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Requires the exact same runtime class, so a subclass instance never equals this one.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        EncryptedStringBufferImpl rhs = (EncryptedStringBufferImpl)o;
        // Two buffers with no encrypted contents compare equal; otherwise the encrypted bytes must
        // match exactly.
        if (getEncryptedContents() == null) {
            return rhs.getEncryptedContents() == null ? true : false;
        }
        return java.util.Arrays.equals(getEncryptedContents(), rhs.getEncryptedContents());
    }
}
