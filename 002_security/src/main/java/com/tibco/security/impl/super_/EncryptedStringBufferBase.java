package com.tibco.security.impl.super_;

import com.tibco.security.AXSecurityException;
import com.tibco.security.EncryptedByteArray;
import com.tibco.security.EncryptedStringBuffer;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What the vendors' EncryptedStringBuffer implementations share: the contents,
 * kept in an EncryptedByteArray that the subclass makes.
 */
public abstract class EncryptedStringBufferBase implements EncryptedStringBuffer {

	protected static final Logger logger = LoggerFactory.getLogger(EncryptedStringBuffer.class);

	private EncryptedByteArray contents;

	/**
	 * Makes the vendor's EncryptedByteArray holding the given bytes.
	 */
	protected abstract EncryptedByteArray createEncryptedByteArray(byte[] data, int sensitivity)
			throws AXSecurityException;

	/**
	 * @return the contents, or null when the buffer is empty
	 */
	public byte[] getEncryptedContents() {
		try {
			return contents == null ? null : contents.getByteArray();
		}
		catch (AXSecurityException e) {
			logger.error(e.toString(), e);
			return null;
		}
	}

	public void init(EncryptedStringBuffer source) throws AXSecurityException {
		byte[] data = ((EncryptedStringBufferBase) source).getEncryptedContents();
		contents = data == null ? null : createEncryptedByteArray(data, 2);
	}

	/** Consistent with the subclasses' equals, which compare the contents. */
	@Override
	public int hashCode() {
		return Arrays.hashCode(getEncryptedContents());
	}

	@Override
	public abstract Object clone();
}
