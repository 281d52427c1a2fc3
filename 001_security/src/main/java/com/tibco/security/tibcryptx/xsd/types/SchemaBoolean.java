package com.tibco.security.tibcryptx.xsd.types;

import java.io.Serializable;

/** An xsd:boolean value. */
public class SchemaBoolean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean value;

	public SchemaBoolean(boolean value) {
		this.value = value;
	}

	/**
	 * Accepts the trimmed text true, false, 1 or 0.
	 *
	 * @throws Exception (IllegalArgumentException) for any other text or null
	 */
	public SchemaBoolean(String text) throws Exception {
		String s = text == null ? null : text.trim();
		if ("true".equals(s) || "1".equals(s))
			value = true;
		else if ("false".equals(s) || "0".equals(s))
			value = false;
		else
			throw new IllegalArgumentException("not a boolean: " + text);
	}

	public boolean getValue() {
		return value;
	}

	public boolean booleanValue() {
		return value;
	}

	public String toString() {
		return Boolean.toString(value);
	}
}
