package com.tibco.security.impl.j2se;

import com.tibco.security.AXSecurityException;
import com.tibco.security.PK;

import java.security.PrivateKey;

/**
 * PK implementation wrapping a java.security.PrivateKey.
 */
public class PKImpl implements PK{
	PrivateKey key = null;
	
	/**
	 * Constructs a new PKImpl instance.
	 */
	public PKImpl() {
	}
	
	
	/**
	 * Constructs a new PKImpl instance.
	 *
	 * @param key the key
	 *
	 * @throws AXSecurityException exception
	 */
	public PKImpl(PrivateKey key) throws AXSecurityException {
		init(key);
	}

	/**
	 * init(PrivateKey key)
	 *
	 * @param key
	 *
	 * @throws AXSecurityException
	 */
	public void init(PrivateKey key) throws AXSecurityException {
		// Stores the key as given, so null is accepted and getPrivateKey() then returns null.
		this.key = key;
	}

	/**
	 * Initializes from an object that must be a PrivateKey.
	 *
	 * @param obj
	 *
	 * @throws AXSecurityException
	 */
	public void init(Object obj) throws AXSecurityException {
		// A null argument fails instanceof, so it is rejected like any other unsupported type.
		if (obj instanceof PrivateKey) {
			this.key = (PrivateKey) obj;
		} else
			throw new AXSecurityException("Unsupported object type");
	}

	/**
	 * getPrivateKey()
	 *
	 * @return
	 *
	 * @throws AXSecurityException
	 */
	public PrivateKey getPrivateKey() throws AXSecurityException {
		// Returns the stored reference, or null before any init.
		return key;
	}

	/* (non-Javadoc)
	 * @see com.tibco.security.PK#getContents()
	 */
	public Object getContents() throws AXSecurityException {
		return key;
	}
}
