/*
 * Wraps one fixed string as an xsd:string value; getValue and toString both return it unchanged,
 * null included.
 */
package com.tibco.security.tibcryptx.xsd.types;

import java.io.Serializable;

/** An xsd:string value. */
public class SchemaString implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public SchemaString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return value;
	}
}
