package com.tibco.security.tibcryptx.password.impl;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Hasher;
import com.tibco.security.ObfuscationEngine;
import com.tibco.security.swi.tibcryptx.pswd.Password;

import java.util.Date;

/**
 * A password has an associated password string value, along with the
 * password's creation date
 */

public class PasswordImpl implements Password {

	private Date creationDate;
	private String value;
	
	/**
	 * A password with no value yet, created now.
	 */
	public PasswordImpl () {
		this(null);
	}

	/**
	 * Stamps the creation date with the current time. The two-argument constructor keeps the given
	 * date instead, even if it is null.
	 */
	public PasswordImpl (String value) {
		this.value = value;
		creationDate = new Date();
	}
	public PasswordImpl (String value, Date creationDate) {
		this.value = value;
		this.creationDate = creationDate;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public boolean isHashedValue() {
		return Hasher.isValidHashString(value);
	}
	/**
	 * A failure inside the prefix check is treated as not encrypted instead of being propagated.
	 */
	public boolean isEncryptedValue() {
		try {
			return ObfuscationEngine.hasEncryptionPrefix(value);
		} catch (AXSecurityException e) {
			return false;
		}
	}
}
