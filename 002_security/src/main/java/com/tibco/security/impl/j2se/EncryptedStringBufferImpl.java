package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.EncryptedStringBuffer;
import com.tibco.security.impl.OoOO.ooOO;
import com.tibco.security.impl.super_.oOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO;

/**
 * aXSecurity JSSE implementation
 * EncryptedStringBuffer. The generic data items that are encrypted will be
 * represented by EncryptedStringBuffer objects.
 * EncryptedStringBuffer is composed of EncryptedByteArray objects.
 */
public class EncryptedStringBufferImpl
		extends      oOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO
		implements   EncryptedStringBuffer {
	/**
	 * Creates an EncryptedByteArray.
	 *
	 * @param encryptedByteBuf the encrypted byte buffer
	 * @param compress compress flag
	 * @return EncryptedByteArray
	 * @throws AXSecurityException exception
	 */
	@Override
	protected EncryptedByteArray o00000(byte[] encryptedByteBuf, int compress) throws AXSecurityException	{
		// Each element gets a fresh EncryptedByteArrayImpl and is initialized from the given bytes
		// with the given compress flag.
		EncryptedByteArray twin = new EncryptedByteArrayImpl(ooOO.getInstance().getSecureRandom());
		twin.init(encryptedByteBuf, compress);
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
			o00000.error(ae.toString(), ae);
			return null;
		}
	}


	/**
	 * Compares this to another EncryptedStringBufferImpl object by the values
	 * returned from Ó00000().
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
		// Two buffers whose Ó00000() is null are equal. A null on only one side makes them
		// unequal.
		if(Ó00000() == null)	{
			if(sb.Ó00000() == null)	{
				return true;
			}
			else	{
				return false;
			}
		}
		return Ó00000().equals(sb.Ó00000());
	}

}
