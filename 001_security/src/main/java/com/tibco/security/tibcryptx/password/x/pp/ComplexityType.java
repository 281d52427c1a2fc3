/*
 * Wraps an NMTOKEN value for the Requirement entries of PasswordComplexityType; both value-taking
 * constructors call validate(), whose body is empty, so every token passes.
 */
package com.tibco.security.tibcryptx.password.x.pp;

import com.tibco.security.tibcryptx.xsd.types.SchemaNMToken;

public class ComplexityType extends SchemaNMToken {

	private static final long serialVersionUID = 1L;

	public ComplexityType() {
	}

	public ComplexityType(String value) {
		super(value);
		validate();
	}

	public ComplexityType(SchemaNMToken self) {
		super(self);
		validate();
	}

	public void validate() {
	}

}
