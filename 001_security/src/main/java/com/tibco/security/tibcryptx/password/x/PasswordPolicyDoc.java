package com.tibco.security.tibcryptx.password.x;

import com.tibco.security.tibcryptx.password.x.pp.PasswordPolicyElement;
import com.tibco.security.tibcryptx.xsd.xml.Document;
import com.tibco.security.tibcryptx.xsd.xml.Node;

import java.io.InputStream;

public class PasswordPolicyDoc extends Document {

	private static final long serialVersionUID = 1L;

	/**
	 * Binds the prefix "pp" to the password policy namespace on the first element.
	 */
	public void declareNamespaces(Node firstElem) {
		declareNamespace(firstElem, "pp", "http://xsd.tns.tibco.com/security/passwordpolicy/2005");
	}

	/**
	 * Parses a policy document and returns its root element.
	 *
	 * @throws IllegalArgumentException if the stream does not hold well-formed XML
	 */
	public PasswordPolicyElement load(InputStream in) {
		return new PasswordPolicyElement(loadDom(in));
	}

}
