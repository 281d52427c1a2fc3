package com.tibco.security.tibcryptx.xsd.types;

import java.io.Serializable;

/** An xsd:int value. */
public class SchemaInt implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int value;

	public SchemaInt(int value) {
		this.value = value;
	}

	/**
	 * @throws Exception if the trimmed text is not a decimal int (NumberFormatException) or is null
	 */
	public SchemaInt(String text) throws Exception {
		if (text == null)
			throw new NumberFormatException("null int value");
		value = Integer.parseInt(text.trim());
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return Integer.toString(value);
	}
}
