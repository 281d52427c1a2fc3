package com.tibco.security.impl;

import com.tibco.security.TrustedCerts;

/**
 * Base of the vendors' trusted certificate sets.
 */
public abstract class SimpleTrustedCerts implements TrustedCerts {

	private static final long serialVersionUID = 1L;

	public SimpleTrustedCerts() {
	}

	/**
	 * Called whenever the set changes. The base keeps nothing derived from the set.
	 */
	protected void invalidate() {
	}
}
