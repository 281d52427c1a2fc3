package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.EncryptedStringBuffer;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.super_.EncryptedStringBufferBase;

/**
 * aXSecurity JSSE implementation
 * EncryptedStringBuffer. The generic data items that are encrypted will be
 * represented by EncryptedStringBuffer objects.
 * EncryptedStringBuffer is composed of EncryptedByteArray objects.
 */
public class EncryptedStringBufferImpl
		extends      EncryptedStringBufferBase
		implements   EncryptedStringBuffer {
	/**
	 * Creates an EncryptedByteArray.
	 *
	 * @param encryptedByteBuf the encrypted byte buffer
	 * @param sensitivity the sensitivity of the new array
	 * @return EncryptedByteArray
	 * @throws AXSecurityException exception
	 */
	@Override
	protected EncryptedByteArray createEncryptedByteArray(byte[] encryptedByteBuf, int sensitivity) throws AXSecurityException	{
		// Each element gets a fresh EncryptedByteArrayImpl and is initialized from the given bytes
		// with the given sensitivity.
		EncryptedByteArray twin = new EncryptedByteArrayImpl(SecurityVendor.getInstance().getSecureRandom());
		twin.init(encryptedByteBuf, sensitivity);
		return twin;
	}
	/**
	 * clone
	 * Creates a copy.
	 *
	 * @return the clone object
	 */
	@Override
	public Object clone()	{
		try {
			EncryptedStringBufferImpl nativeCopy = new EncryptedStringBufferImpl();
			// Copies through init(this). On failure the error is logged and null is returned, so
			// callers must check for null.
			nativeCopy.init(this);
			return nativeCopy;
		}
		catch(AXSecurityException ae)	{
			logger.error(ae.toString(), ae);
			return null;
		}
	}


	/**
	 * Compares this to another EncryptedStringBufferImpl object by the values
	 * returned from getEncryptedContents().
	 *
	 * @param obj the object to be compared
	 * @return true if they are equal
	 * @see Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Requires the exact same runtime class, so a subclass instance never equals this one.
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		EncryptedStringBufferImpl sb = (EncryptedStringBufferImpl)obj;
		// Two buffers whose getEncryptedContents() is null are equal. A null on only one side makes them
		// unequal.
		if(getEncryptedContents() == null)	{
			if(sb.getEncryptedContents() == null)	{
				return true;
			}
			else	{
				return false;
			}
		}
		return java.util.Arrays.equals(getEncryptedContents(), sb.getEncryptedContents());
	}

}
