/*
 * Extends the password-policy type with two optional simple children, PolicyName as a SchemaString
 * and SaveHashMode as a SchemaBoolean. Each is stored as the text of a child of the underlying DOM
 * node and parsed back into its schema wrapper when read. Both fields get the same set of count,
 * presence, get, remove, add, insert and replace methods, all routed through the inherited DOM
 * helpers with a null namespace. adjustPrefix handles these two children first and then hands off
 * to the inherited version for the remaining policy children.
 */
package com.tibco.security.tibcryptx.password.x.pp;

public class PasswordPolicyElement extends com.tibco.security.tibcryptx.password.x.pp.PasswordPolicyType
{
	private static final long serialVersionUID = 1L;

	public PasswordPolicyElement()
	{
		super();
	}

	public PasswordPolicyElement(PasswordPolicyElement that)
	{
		super(that);
	}

	public PasswordPolicyElement(org.w3c.dom.Node node)
	{
		super(node);
	}

	public PasswordPolicyElement(org.w3c.dom.Document document)
	{
		super(document);
	}

	@Override
	public void adjustPrefix()
	{
		// The count is taken once before the loop. internalAdjustPrefix gets false here, whereas
		// the base class passes true for its namespaced children.
		final int cPolicyName = getDomChildCount(0, null, "PolicyName");
		for (int i = 0; i < cPolicyName; i++)
		{
			internalAdjustPrefix(getDomChildAt(0, null, "PolicyName", i), false);
		}

		final int cSaveHashMode = getDomChildCount(0, null, "SaveHashMode");
		for (int i = 0; i < cSaveHashMode; i++)
		{
			internalAdjustPrefix(getDomChildAt(0, null, "SaveHashMode", i), false);
		}

		// Without this delegation, PasswordLength and the other inherited children would never be
		// adjusted.
		super.adjustPrefix();
	}

	public int getSaveHashModeMinCount()
	{
		return 0;
	}

	public int getSaveHashModeMaxCount()
	{
		// The bounds are constants. The add and insert methods here do not consult them, so
		// keeping SaveHashMode within 0..1 is up to the caller.
		return 1;
	}

	public int getSaveHashModeCount()
	{
		return getDomChildCount(0, null, "SaveHashMode");
	}

	public boolean hasSaveHashMode()
	{
		return hasDomChild(0, null, "SaveHashMode");
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaBoolean getSaveHashModeAt(int index) throws java.lang.Exception
	{
		// Parses the text of the index-th SaveHashMode child into a SchemaBoolean. Any exception
		// from that constructor propagates to the caller.
		return new com.tibco.security.tibcryptx.xsd.types.SchemaBoolean(getDomNodeValue(getDomChildAt(0, null, "SaveHashMode", index)));
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaBoolean getSaveHashMode() throws java.lang.Exception
	{
		// Reads only the first occurrence, the only one a maximum count of 1 allows.
		return getSaveHashModeAt(0);
	}

	public void removeSaveHashModeAt(int index)
	{
		removeDomChildAt(0, null, "SaveHashMode", index);
	}

	public void removeSaveHashMode()
	{
		// Always removes index 0, because each removal shifts later matches down. Looping until
		// hasSaveHashMode is false therefore clears every occurrence; two children take two
		// passes.
		while (hasSaveHashMode())
		{
			removeSaveHashModeAt(0);
		}
	}

	public void addSaveHashMode(com.tibco.security.tibcryptx.xsd.types.SchemaBoolean simpleValue)
	{
		// The value is stored as its toString text. A null argument throws NullPointerException
		// before the DOM is touched.
		appendDomChild(0, null, "SaveHashMode", simpleValue.toString());
	}

	public void addSaveHashMode(String simpleValue) throws java.lang.Exception
	{
		// The string is first turned into a SchemaBoolean, so text the constructor rejects throws
		// before anything is appended.
		addSaveHashMode(new com.tibco.security.tibcryptx.xsd.types.SchemaBoolean(simpleValue));
	}

	public void insertSaveHashModeAt(com.tibco.security.tibcryptx.xsd.types.SchemaBoolean simpleValue, int index)
	{
		insertDomChildAt(0, null, "SaveHashMode", index, simpleValue.toString());
	}

	public void insertSaveHashModeAt(String simpleValue, int index) throws java.lang.Exception
	{
		insertSaveHashModeAt(new com.tibco.security.tibcryptx.xsd.types.SchemaBoolean(simpleValue), index);
	}

	public void replaceSaveHashModeAt(com.tibco.security.tibcryptx.xsd.types.SchemaBoolean simpleValue, int index)
	{
		replaceDomChildAt(0, null, "SaveHashMode", index, simpleValue.toString());
	}

	public void replaceSaveHashModeAt(String simpleValue, int index) throws java.lang.Exception
	{
		replaceSaveHashModeAt(new com.tibco.security.tibcryptx.xsd.types.SchemaBoolean(simpleValue), index);
	}

	public int getPolicyNameMinCount()
	{
		return 0;
	}

	public int getPolicyNameMaxCount()
	{
		return 1;
	}

	public int getPolicyNameCount()
	{
		return getDomChildCount(0, null, "PolicyName");
	}

	public boolean hasPolicyName()
	{
		return hasDomChild(0, null, "PolicyName");
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaString getPolicyNameAt(int index) throws java.lang.Exception
	{
		// Same pattern as getSaveHashModeAt, with the text parsed into a SchemaString instead.
		return new com.tibco.security.tibcryptx.xsd.types.SchemaString(getDomNodeValue(getDomChildAt(0, null, "PolicyName", index)));
	}

	public com.tibco.security.tibcryptx.xsd.types.SchemaString getPolicyName() throws java.lang.Exception
	{
		return getPolicyNameAt(0);
	}

	public void removePolicyNameAt(int index)
	{
		removeDomChildAt(0, null, "PolicyName", index);
	}

	public void removePolicyName()
	{
		// Clears every PolicyName the same way removeSaveHashMode does, by repeatedly removing
		// index 0.
		while (hasPolicyName())
		{
			removePolicyNameAt(0);
		}
	}

	public void addPolicyName(com.tibco.security.tibcryptx.xsd.types.SchemaString simpleValue)
	{
		appendDomChild(0, null, "PolicyName", simpleValue.toString());
	}

	public void addPolicyName(String simpleValue) throws java.lang.Exception
	{
		// Constructing the SchemaString first means a failure leaves the DOM unchanged.
		addPolicyName(new com.tibco.security.tibcryptx.xsd.types.SchemaString(simpleValue));
	}

	public void insertPolicyNameAt(com.tibco.security.tibcryptx.xsd.types.SchemaString simpleValue, int index)
	{
		insertDomChildAt(0, null, "PolicyName", index, simpleValue.toString());
	}

	public void insertPolicyNameAt(String simpleValue, int index) throws java.lang.Exception
	{
		insertPolicyNameAt(new com.tibco.security.tibcryptx.xsd.types.SchemaString(simpleValue), index);
	}

	public void replacePolicyNameAt(com.tibco.security.tibcryptx.xsd.types.SchemaString simpleValue, int index)
	{
		replaceDomChildAt(0, null, "PolicyName", index, simpleValue.toString());
	}

	public void replacePolicyNameAt(String simpleValue, int index) throws java.lang.Exception
	{
		replacePolicyNameAt(new com.tibco.security.tibcryptx.xsd.types.SchemaString(simpleValue), index);
	}
}
