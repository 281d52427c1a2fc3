package com.tibco.security.smime;

import com.tibco.security.AXSecurityException;

/**
 * MIME content that is signed, or is to be signed, with S/MIME.
 */
public interface SignedContent {

	/**
	 * @return the content that is or was signed, without the signature
	 */
	Object getContent() throws AXSecurityException;
}
