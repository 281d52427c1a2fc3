package com.tibco.security;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A distinguished name in RFC 2253 form, such as "CN=host,O=Org,C=US".
 * Two DNs are equal when their names are, ignoring case and spacing.
 */
public class DN {

	private final String dn;
	private final LdapName name;

	public DN(String dn) {
		try {
			this.dn = dn;
			this.name = new LdapName(dn);
		}
		catch (InvalidNameException e) {
			throw new IllegalArgumentException("invalid DN: " + dn, e);
		}
	}

	/**
	 * @param attribute an attribute type such as "CN" or "EMAILADDRESS"
	 * @return the value of the first such attribute, or null
	 */
	public String getAttributeValue(String attribute) {
		for (int i = name.size() - 1; i >= 0; i--) {
			Rdn rdn = name.getRdn(i);
			if (rdn.getType().equalsIgnoreCase(attribute)
					|| ("EMAILADDRESS".equalsIgnoreCase(attribute) && rdn.getType().equalsIgnoreCase("E")))
				return rdn.getValue().toString();
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DN && name.equals(((DN) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return dn;
	}
}
