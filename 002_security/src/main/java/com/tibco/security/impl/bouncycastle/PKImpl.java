package com.tibco.security.impl.bouncycastle;

import com.tibco.security.AXSecurityException;
import com.tibco.security.PK;

import java.security.PrivateKey;

/**
 * Implementation class for PK using Bouncy Castle Libraries
 */
public class PKImpl
	implements PK
{
	PrivateKey privateKey = null;

	/**
	 * Default constructor
	 */
	public PKImpl()
	{
	}

	/**
	 * Construct with a private key.
	 * 
	 * @param key
	 *            the private key
	 */
	public PKImpl(PrivateKey key)
		throws AXSecurityException
	{
		init(key);
	}

	// implementation of interface methods

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.PK#init(java.security.PrivateKey)
	 */
	public void init(PrivateKey pk)
		throws AXSecurityException
	{
		privateKey = pk;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.PK#init(java.lang.Object)
	 */
	public void init(Object obj)
		throws AXSecurityException
	{
		if (obj instanceof PrivateKey) {
			privateKey = (PrivateKey) obj;
		} else {
			throw new AXSecurityException("Unsupported object type");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.PK#getPrivateKey()
	 */
	public PrivateKey getPrivateKey()
		throws AXSecurityException
	{
		return privateKey;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tibco.security.PK#getContents()
	 */
	public Object getContents()
		throws AXSecurityException
	{
		return privateKey;
	}
}
