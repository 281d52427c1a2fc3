/*
 * Gives typed access to a password-policy element's children held in a DOM node, all looked up
 * under the same passwordpolicy namespace URI. PasswordLength is reported as required exactly
 * once; PasswordComplexity, PasswordAging, ForceInitialPasswordChange, AccountLockout and
 * PasswordHistory are each optional with at most one. The first three are complex children,
 * returned as new wrapper objects built from the child node. The last three are simple values kept
 * as element text and parsed into SchemaBoolean or SchemaInt on each read. Every accessor goes
 * through the inherited DOM helpers, and adjustPrefix walks all six child kinds, recursing into
 * the complex ones.
 */
package com.tibco.security.tibcryptx.password.x.pp;

public class PasswordPolicyType extends com.tibco.security.tibcryptx.xsd.xml.Node
{
	private static final long serialVersionUID = 1L;

	/**
	 * The four constructors only delegate to the base node: empty, copied from another instance,
	 * built from an existing DOM node, or built from a DOM document.
	 */
	public PasswordPolicyType()
	{
		super();
	}

	public PasswordPolicyType(PasswordPolicyType that)
	{
		super(that);
	}

	public PasswordPolicyType(org.w3c.dom.Node node)
	{
		super(node);
	}

	public PasswordPolicyType(org.w3c.dom.Document document)
	{
		super(document);
	}

	@Override
	public void adjustPrefix()
	{
		// Each complex child is adjusted itself and then wrapped in its own type, so that the
		// type's adjustPrefix reaches the nested elements. Skipping the wrapper step would leave
		// those nested elements unadjusted.
		final int cPasswordLength = getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength");
		for (int i = 0; i < cPasswordLength; i++)
		{
			final org.w3c.dom.Node node = getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength", i);
			internalAdjustPrefix(node, true);
			final PasswordLengthType wrapper = new PasswordLengthType(node);
			wrapper.adjustPrefix();
		}

		final int cPasswordComplexity = getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity");
		for (int i = 0; i < cPasswordComplexity; i++)
		{
			final org.w3c.dom.Node node = getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity", i);
			internalAdjustPrefix(node, true);
			final PasswordComplexityType wrapper = new PasswordComplexityType(node);
			wrapper.adjustPrefix();
		}

		final int cPasswordAging = getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging");
		for (int i = 0; i < cPasswordAging; i++)
		{
			final org.w3c.dom.Node node = getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging", i);
			internalAdjustPrefix(node, true);
			final PasswordAgingType wrapper = new PasswordAgingType(node);
			wrapper.adjustPrefix();
		}

		// Simple-valued children have no nested elements to descend into, so they get only
		// internalAdjustPrefix, with no wrapper and no recursion.
		final int cForceInitialPasswordChange = getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange");
		for (int i = 0; i < cForceInitialPasswordChange; i++)
		{
			internalAdjustPrefix(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange", i), true);
		}

		final int cAccountLockout = getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout");
		for (int i = 0; i < cAccountLockout; i++)
		{
			internalAdjustPrefix(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout", i), true);
		}

		final int cPasswordHistory = getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory");
		for (int i = 0; i < cPasswordHistory; i++)
		{
			internalAdjustPrefix(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory", i), true);
		}
	}

	public int getPasswordLengthMinCount()
	{
		// A minimum of 1 marks PasswordLength as the one required child. Like every bound here it
		// is a constant that the add and insert methods do not check.
		return 1;
	}

	public int getPasswordLengthMaxCount()
	{
		return 1;
	}

	public int getPasswordLengthCount()
	{
		return getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength");
	}

	public boolean hasPasswordLength()
	{
		return hasDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength");
	}

	public PasswordLengthType getPasswordLengthAt(int index) throws java.lang.Exception
	{
		// Each call builds a new PasswordLengthType from the index-th matching child rather than
		// returning a stored object. The declared Exception lets any failure in the lookup or the
		// wrapper reach the caller.
		return new PasswordLengthType(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength", index));
	}

	public PasswordLengthType getPasswordLength() throws java.lang.Exception
	{
		// Reads index 0, the single occurrence the bounds allow. What happens when no
		// PasswordLength exists depends on getDomChildAt, so call hasPasswordLength first when the
		// input may be incomplete.
		return getPasswordLengthAt(0);
	}

	public void removePasswordLengthAt(int index)
	{
		removeDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength", index);
	}

	public void removePasswordLength()
	{
		// Repeatedly removes index 0, since each removal shifts the remaining matches down. With
		// two children the loop runs twice and stops once hasPasswordLength is false. This can
		// leave the element below its minimum of 1.
		while (hasPasswordLength())
		{
			removePasswordLengthAt(0);
		}
	}

	public void addPasswordLength(PasswordLengthType element)
	{
		// Complex children are attached as elements through appendDomElement. The simple fields
		// further down are written as text through appendDomChild instead.
		appendDomElement("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength", element);
	}

	public void insertPasswordLengthAt(PasswordLengthType element, int index)
	{
		// The index goes to the helper together with the namespace and name, the same addressing
		// that getPasswordLengthAt and removePasswordLengthAt use.
		insertDomElementAt("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength", index, element);
	}

	public void replacePasswordLengthAt(PasswordLengthType element, int index)
	{
		replaceDomElementAt("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordLength", index, element);
	}

	public int getPasswordComplexityMinCount()
	{
		// From here on every field has bounds 0..1: it may be absent, and a conforming element
		// holds at most one.
		return 0;
	}

	public int getPasswordComplexityMaxCount()
	{
		return 1;
	}

	public int getPasswordComplexityCount()
	{
		return getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity");
	}

	public boolean hasPasswordComplexity()
	{
		return hasDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity");
	}

	public PasswordComplexityType getPasswordComplexityAt(int index) throws java.lang.Exception
	{
		// Like getPasswordLengthAt, each call wraps the child node in a new
		// PasswordComplexityType.
		return new PasswordComplexityType(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity", index));
	}

	public PasswordComplexityType getPasswordComplexity() throws java.lang.Exception
	{
		return getPasswordComplexityAt(0);
	}

	public void removePasswordComplexityAt(int index)
	{
		removeDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity", index);
	}

	public void removePasswordComplexity()
	{
		// Same clearing loop as removePasswordLength: remove index 0 until none is left.
		while (hasPasswordComplexity())
		{
			removePasswordComplexityAt(0);
		}
	}

	public void addPasswordComplexity(PasswordComplexityType element)
	{
		appendDomElement("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity", element);
	}

	public void insertPasswordComplexityAt(PasswordComplexityType element, int index)
	{
		insertDomElementAt("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity", index, element);
	}

	public void replacePasswordComplexityAt(PasswordComplexityType element, int index)
	{
		replaceDomElementAt("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordComplexity", index, element);
	}

	public int getPasswordAgingMinCount()
	{
		return 0;
	}

	public int getPasswordAgingMaxCount()
	{
		return 1;
	}

	public int getPasswordAgingCount()
	{
		return getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging");
	}

	public boolean hasPasswordAging()
	{
		return hasDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging");
	}

	public PasswordAgingType getPasswordAgingAt(int index) throws java.lang.Exception
	{
		// A new PasswordAgingType is built from the index-th PasswordAging child on every call.
		return new PasswordAgingType(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging", index));
	}

	public PasswordAgingType getPasswordAging() throws java.lang.Exception
	{
		return getPasswordAgingAt(0);
	}

	public void removePasswordAgingAt(int index)
	{
		removeDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging", index);
	}

	public void removePasswordAging()
	{
		// Removing index 0 until hasPasswordAging is false clears every occurrence regardless of
		// how many exist.
		while (hasPasswordAging())
		{
			removePasswordAgingAt(0);
		}
	}

	public void addPasswordAging(PasswordAgingType element)
	{
		appendDomElement("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging", element);
	}

	public void insertPasswordAgingAt(PasswordAgingType element, int index)
	{
		insertDomElementAt("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging", index, element);
	}

	public void replacePasswordAgingAt(PasswordAgingType element, int index)
	{
		replaceDomElementAt("http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordAging", index, element);
	}

	public int getForceInitialPasswordChangeMinCount()
	{
		return 0;
	}

	public int getForceInitialPasswordChangeMaxCount()
	{
		return 1;
	}

	public int getForceInitialPasswordChangeCount()
	{
		return getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange");
	}

	public boolean hasForceInitialPasswordChange()
	{
		return hasDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange");
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaBoolean getForceInitialPasswordChangeAt(int index) throws java.lang.Exception
	{
		// Reads the element's text and parses it into a SchemaBoolean on each call. Text the
		// constructor rejects surfaces here as the declared Exception.
		return new com.tibco.security.tibcryptx.xsd.types.SchemaBoolean(getDomNodeValue(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange", index)));
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaBoolean getForceInitialPasswordChange() throws java.lang.Exception
	{
		return getForceInitialPasswordChangeAt(0);
	}

	public void removeForceInitialPasswordChangeAt(int index)
	{
		removeDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange", index);
	}

	public void removeForceInitialPasswordChange()
	{
		while (hasForceInitialPasswordChange())
		{
			removeForceInitialPasswordChangeAt(0);
		}
	}

	public void addForceInitialPasswordChange(com.tibco.security.tibcryptx.xsd.types.SchemaBoolean simpleValue)
	{
		// Writes simpleValue.toString() as the new child's text. A null argument throws
		// NullPointerException before the DOM changes.
		appendDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange", simpleValue.toString());
	}

	public void addForceInitialPasswordChange(String simpleValue) throws java.lang.Exception
	{
		// The string is turned into a SchemaBoolean before the typed overload runs, so invalid
		// text throws before anything is appended. Every String overload in this class follows the
		// same order.
		addForceInitialPasswordChange(new com.tibco.security.tibcryptx.xsd.types.SchemaBoolean(simpleValue));
	}

	public void insertForceInitialPasswordChangeAt(com.tibco.security.tibcryptx.xsd.types.SchemaBoolean simpleValue, int index)
	{
		insertDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange", index, simpleValue.toString());
	}

	public void insertForceInitialPasswordChangeAt(String simpleValue, int index) throws java.lang.Exception
	{
		insertForceInitialPasswordChangeAt(new com.tibco.security.tibcryptx.xsd.types.SchemaBoolean(simpleValue), index);
	}

	public void replaceForceInitialPasswordChangeAt(com.tibco.security.tibcryptx.xsd.types.SchemaBoolean simpleValue, int index)
	{
		replaceDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "ForceInitialPasswordChange", index, simpleValue.toString());
	}

	public void replaceForceInitialPasswordChangeAt(String simpleValue, int index) throws java.lang.Exception
	{
		replaceForceInitialPasswordChangeAt(new com.tibco.security.tibcryptx.xsd.types.SchemaBoolean(simpleValue), index);
	}

	public int getAccountLockoutMinCount()
	{
		return 0;
	}

	public int getAccountLockoutMaxCount()
	{
		return 1;
	}

	public int getAccountLockoutCount()
	{
		return getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout");
	}

	public boolean hasAccountLockout()
	{
		return hasDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout");
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaInt getAccountLockoutAt(int index) throws java.lang.Exception
	{
		// AccountLockout is kept as text and parsed into a SchemaInt on every read; nothing is
		// cached between calls.
		return new com.tibco.security.tibcryptx.xsd.types.SchemaInt(getDomNodeValue(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout", index)));
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaInt getAccountLockout() throws java.lang.Exception
	{
		return getAccountLockoutAt(0);
	}

	public void removeAccountLockoutAt(int index)
	{
		removeDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout", index);
	}

	public void removeAccountLockout()
	{
		// Clears every AccountLockout child by repeatedly removing index 0.
		while (hasAccountLockout())
		{
			removeAccountLockoutAt(0);
		}
	}

	public void addAccountLockout(com.tibco.security.tibcryptx.xsd.types.SchemaInt simpleValue)
	{
		appendDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout", simpleValue.toString());
	}

	public void addAccountLockout(String simpleValue) throws java.lang.Exception
	{
		// Parsing into SchemaInt happens first, so a string that is not an accepted integer never
		// reaches the DOM.
		addAccountLockout(new com.tibco.security.tibcryptx.xsd.types.SchemaInt(simpleValue));
	}

	public void insertAccountLockoutAt(com.tibco.security.tibcryptx.xsd.types.SchemaInt simpleValue, int index)
	{
		insertDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout", index, simpleValue.toString());
	}

	public void insertAccountLockoutAt(String simpleValue, int index) throws java.lang.Exception
	{
		insertAccountLockoutAt(new com.tibco.security.tibcryptx.xsd.types.SchemaInt(simpleValue), index);
	}

	public void replaceAccountLockoutAt(com.tibco.security.tibcryptx.xsd.types.SchemaInt simpleValue, int index)
	{
		// Unlike add, which appends another occurrence, replace targets the index-th existing
		// AccountLockout child. It writes the SchemaInt's toString text.
		replaceDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "AccountLockout", index, simpleValue.toString());
	}

	public void replaceAccountLockoutAt(String simpleValue, int index) throws java.lang.Exception
	{
		replaceAccountLockoutAt(new com.tibco.security.tibcryptx.xsd.types.SchemaInt(simpleValue), index);
	}

	public int getPasswordHistoryMinCount()
	{
		return 0;
	}

	public int getPasswordHistoryMaxCount()
	{
		return 1;
	}

	public int getPasswordHistoryCount()
	{
		return getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory");
	}

	public boolean hasPasswordHistory()
	{
		return hasDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory");
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaInt getPasswordHistoryAt(int index) throws java.lang.Exception
	{
		// Parses the index-th PasswordHistory text into a SchemaInt, in the same way as
		// getAccountLockoutAt.
		return new com.tibco.security.tibcryptx.xsd.types.SchemaInt(getDomNodeValue(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory", index)));
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaInt getPasswordHistory() throws java.lang.Exception
	{
		// Reads only index 0, the single occurrence the 0..1 bounds allow.
		return getPasswordHistoryAt(0);
	}

	public void removePasswordHistoryAt(int index)
	{
		removeDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory", index);
	}

	public void removePasswordHistory()
	{
		while (hasPasswordHistory())
		{
			// Removing index 0 in a loop empties every PasswordHistory child, because later
			// matches shift down after each removal.
			removePasswordHistoryAt(0);
		}
	}

	public void addPasswordHistory(com.tibco.security.tibcryptx.xsd.types.SchemaInt simpleValue)
	{
		// A null simpleValue throws NullPointerException at toString before any child is appended.
		appendDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory", simpleValue.toString());
	}

	public void addPasswordHistory(String simpleValue) throws java.lang.Exception
	{
		addPasswordHistory(new com.tibco.security.tibcryptx.xsd.types.SchemaInt(simpleValue));
	}

	public void insertPasswordHistoryAt(com.tibco.security.tibcryptx.xsd.types.SchemaInt simpleValue, int index)
	{
		// The integer is stored as its toString text at the given index among the PasswordHistory
		// children.
		insertDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory", index, simpleValue.toString());
	}

	public void insertPasswordHistoryAt(String simpleValue, int index) throws java.lang.Exception
	{
		insertPasswordHistoryAt(new com.tibco.security.tibcryptx.xsd.types.SchemaInt(simpleValue), index);
	}

	public void replacePasswordHistoryAt(com.tibco.security.tibcryptx.xsd.types.SchemaInt simpleValue, int index)
	{
		replaceDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "PasswordHistory", index, simpleValue.toString());
	}

	public void replacePasswordHistoryAt(String simpleValue, int index) throws java.lang.Exception
	{
		// The SchemaInt is built before replaceDomChildAt is reached, so a parse failure leaves
		// the existing PasswordHistory text unchanged.
		replacePasswordHistoryAt(new com.tibco.security.tibcryptx.xsd.types.SchemaInt(simpleValue), index);
	}
}
