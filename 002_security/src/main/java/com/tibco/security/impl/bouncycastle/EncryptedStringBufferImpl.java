/*
 * A concrete EncryptedStringBuffer whose contents are stored in EncryptedByteArrayImpl instances,
 * each created with the vendor's SecureRandom. Equality compares the encrypted bytes, not the
 * decrypted text.
 */
package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.EncryptedStringBuffer;
import com.tibco.security.impl.OoOO.SecurityVendor;
import com.tibco.security.impl.super_.EncryptedStringBufferBase;

/**
 * Implementation class for EncryptedStringBuffer using Bouncy Castle Libraries
 */
public class EncryptedStringBufferImpl
	extends EncryptedStringBufferBase
	implements EncryptedStringBuffer
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.impl.super_.EncryptedStringBufferBase#createEncryptedByteArray(byte[],
	 *      int)
	 */
	@Override
	protected EncryptedByteArray createEncryptedByteArray(byte[] contents,
	                                                      int sensitivity)
		throws AXSecurityException
	{
		EncryptedByteArray result = new EncryptedByteArrayImpl(SecurityVendor.getInstance().getSecureRandom());
		// Contents and sensitivity are passed to the array's init unchanged.
		result.init(contents, sensitivity);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		try {
			EncryptedStringBufferImpl result = new EncryptedStringBufferImpl();
			// State is copied through the base class init; on failure the method logs and returns
			// null.
			result.init(this);
			return result;
		} catch (AXSecurityException e) {
			logger.error(e.toString(), e);
		}
		return null;
	}

	/*
	 * (non-Javadoc) @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Requires an exact class match, so an instance of a subclass never equals an instance of
		// this class.
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		// object must be an EncryptedStringBufferImpl at this point
		EncryptedStringBufferImpl test = (EncryptedStringBufferImpl) obj;
		byte[] encryptedBytes1 = getEncryptedContents();
		byte[] encryptedBytes2 = test.getEncryptedContents();

		// Two buffers with no encrypted contents are equal, and one null against one non-null is
		// unequal. Otherwise the ciphertexts are compared byte by byte.
		if (encryptedBytes1 == null) {
			if (encryptedBytes2 == null) {
				return true;
			}
			return false;
		} else {
			return (java.util.Arrays.equals(encryptedBytes1, encryptedBytes2));
		}
	}
}
