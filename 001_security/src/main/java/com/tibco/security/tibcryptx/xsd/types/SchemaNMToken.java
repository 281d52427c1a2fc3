/*
 * Holds an NMTOKEN string, trimmed when it is built; the no-argument form starts as the empty
 * string.
 */
package com.tibco.security.tibcryptx.xsd.types;

import java.io.Serializable;

/** An xsd:NMTOKEN value, kept trimmed; the no-argument form is empty. */
public class SchemaNMToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value = "";

	public SchemaNMToken() {
	}

	public SchemaNMToken(String value) {
		// Null passes through untrimmed, so getValue and toString can return null.
		this.value = value == null ? null : value.trim();
	}

	public SchemaNMToken(SchemaNMToken that) {
		this.value = that.value;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}
}
