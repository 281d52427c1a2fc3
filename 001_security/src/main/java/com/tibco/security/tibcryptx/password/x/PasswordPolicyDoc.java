package com.tibco.security.tibcryptx.password.x;

import com.tibco.security.tibcryptx.xsd.xml.Document;
import com.tibco.security.tibcryptx.xsd.xml.Node;

public class PasswordPolicyDoc extends Document {

	private static final long serialVersionUID = 1L;

	/**
	 * Binds the prefix "pp" to the password policy namespace on the first element.
	 */
	public void declareNamespaces(Node firstElem) {
		declareNamespace(firstElem, "pp", "http://xsd.tns.tibco.com/security/passwordpolicy/2005");
	}

}
