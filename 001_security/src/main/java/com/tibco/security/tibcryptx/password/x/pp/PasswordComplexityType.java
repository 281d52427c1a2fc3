/*
 * Typed view over a DOM node describing password complexity: three boolean flags, an integer
 * MinRequirement and a list of Requirement tokens. The first four children are looked up with kind
 * 0 and no namespace URI. Requirement uses kind 1 with the policy namespace, and adjustPrefix
 * passes true for it where the others pass false. Every getter parses stored text into
 * SchemaBoolean, SchemaInt or ComplexityType, and every setter writes the wrapper's toString()
 * text. The declared occurrence bounds come from the MinCount and MaxCount methods; the add and
 * insert methods never check them, so a caller must respect the bounds when building a document.
 */
package com.tibco.security.tibcryptx.password.x.pp;

import com.tibco.security.tibcryptx.xsd.types.SchemaBoolean;
import com.tibco.security.tibcryptx.xsd.types.SchemaInt;
import com.tibco.security.tibcryptx.xsd.xml.Node;

public class PasswordComplexityType extends Node {

	private static final long serialVersionUID = 1L;

	public PasswordComplexityType() {
	}

	public PasswordComplexityType(PasswordComplexityType self) {
		super(self);
	}

	public PasswordComplexityType(org.w3c.dom.Node node) {
		super(node);
	}

	public PasswordComplexityType(org.w3c.dom.Document document) {
		super(document);
	}

	/**
	 * Each loop reads its count once before iterating, so it visits the children that existed on
	 * entry. The five passes run in declaration order: NoSpace, ContainUserId,
	 * ContainCurrentPassword, MinRequirement, then Requirement.
	 */
	public void adjustPrefix() {
		for (int i = 0, len = getDomChildCount(0, null, "NoSpace"); i < len; i++) {
			internalAdjustPrefix(getDomChildAt(0, null, "NoSpace", i), false);
		}
		for (int i = 0, len = getDomChildCount(0, null, "ContainUserId"); i < len; i++) {
			internalAdjustPrefix(getDomChildAt(0, null, "ContainUserId", i), false);
		}
		for (int i = 0, len = getDomChildCount(0, null, "ContainCurrentPassword"); i < len; i++) {
			internalAdjustPrefix(getDomChildAt(0, null, "ContainCurrentPassword", i), false);
		}
		for (int i = 0, len = getDomChildCount(0, null, "MinRequirement"); i < len; i++) {
			internalAdjustPrefix(getDomChildAt(0, null, "MinRequirement", i), false);
		}
		// Requirement is the only child looked up with kind 1 and the policy namespace URI, and
		// the only one adjusted with true.
		for (int i = 0, len = getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement"); i < len; i++) {
			internalAdjustPrefix(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement", i), true);
		}
	}

	public int getNoSpaceMinCount() {
		return 0;
	}

	/**
	 * NoSpace may be absent or appear once; this pair of constants only reports those bounds.
	 */
	public int getNoSpaceMaxCount() {
		return 1;
	}

	public int getNoSpaceCount() {
		return getDomChildCount(0, null, "NoSpace");
	}

	public boolean hasNoSpace() {
		return hasDomChild(0, null, "NoSpace");
	}

	/**
	 * The child's text goes through the SchemaBoolean constructor, so any exception that
	 * constructor throws for the stored text propagates from here.
	 */
	public SchemaBoolean getNoSpaceAt(int index) throws Exception {
		return new SchemaBoolean(getDomNodeValue(getDomChildAt(0, null, "NoSpace", index)));
	}

	public SchemaBoolean getNoSpace() throws Exception {
		return getNoSpaceAt(0);
	}

	public void removeNoSpaceAt(int index) {
		removeDomChildAt(0, null, "NoSpace", index);
	}

	/**
	 * Removing index 0 repeatedly is needed because indices shift after each removal; stepping
	 * forward by index would skip every second duplicate.
	 */
	public void removeNoSpace() {
		while (hasNoSpace())
			removeNoSpaceAt(0);
	}

	public void addNoSpace(SchemaBoolean value) {
		appendDomChild(0, null, "NoSpace", value.toString());
	}

	/**
	 * Builds the SchemaBoolean before touching the DOM, so a parse failure appends nothing.
	 */
	public void addNoSpace(String value) throws Exception {
		addNoSpace(new SchemaBoolean(value));
	}

	public void insertNoSpaceAt(SchemaBoolean value, int index) {
		insertDomChildAt(0, null, "NoSpace", index, value.toString());
	}

	public void insertNoSpaceAt(String value, int index) throws Exception {
		insertNoSpaceAt(new SchemaBoolean(value), index);
	}

	/**
	 * Overwrites the value at index in place, keeping the child's position among the other NoSpace
	 * children.
	 */
	public void replaceNoSpaceAt(SchemaBoolean value, int index) {
		replaceDomChildAt(0, null, "NoSpace", index, value.toString());
	}

	public void replaceNoSpaceAt(String value, int index) throws Exception {
		replaceNoSpaceAt(new SchemaBoolean(value), index);
	}

	public int getContainUserIdMinCount() {
		return 0;
	}

	public int getContainUserIdMaxCount() {
		return 1;
	}

	public int getContainUserIdCount() {
		return getDomChildCount(0, null, "ContainUserId");
	}

	/**
	 * A true result only means at least one ContainUserId child exists; its text can still hold
	 * any boolean form that SchemaBoolean accepts.
	 */
	public boolean hasContainUserId() {
		return hasDomChild(0, null, "ContainUserId");
	}

	public SchemaBoolean getContainUserIdAt(int index) throws Exception {
		return new SchemaBoolean(getDomNodeValue(getDomChildAt(0, null, "ContainUserId", index)));
	}

	/**
	 * Reads index 0 only; any later duplicates are ignored.
	 */
	public SchemaBoolean getContainUserId() throws Exception {
		return getContainUserIdAt(0);
	}

	public void removeContainUserIdAt(int index) {
		removeDomChildAt(0, null, "ContainUserId", index);
	}

	/**
	 * Drains every ContainUserId child, not just the first.
	 */
	public void removeContainUserId() {
		while (hasContainUserId())
			removeContainUserIdAt(0);
	}

	public void addContainUserId(SchemaBoolean value) {
		appendDomChild(0, null, "ContainUserId", value.toString());
	}

	public void addContainUserId(String value) throws Exception {
		addContainUserId(new SchemaBoolean(value));
	}

	public void insertContainUserIdAt(SchemaBoolean value, int index) {
		insertDomChildAt(0, null, "ContainUserId", index, value.toString());
	}

	public void insertContainUserIdAt(String value, int index) throws Exception {
		insertContainUserIdAt(new SchemaBoolean(value), index);
	}

	public void replaceContainUserIdAt(SchemaBoolean value, int index) {
		replaceDomChildAt(0, null, "ContainUserId", index, value.toString());
	}

	public void replaceContainUserIdAt(String value, int index) throws Exception {
		replaceContainUserIdAt(new SchemaBoolean(value), index);
	}

	public int getContainCurrentPasswordMinCount() {
		return 0;
	}

	public int getContainCurrentPasswordMaxCount() {
		return 1;
	}

	public int getContainCurrentPasswordCount() {
		return getDomChildCount(0, null, "ContainCurrentPassword");
	}

	/**
	 * Presence test only; the flag's value needs getContainCurrentPassword.
	 */
	public boolean hasContainCurrentPassword() {
		return hasDomChild(0, null, "ContainCurrentPassword");
	}

	public SchemaBoolean getContainCurrentPasswordAt(int index) throws Exception {
		return new SchemaBoolean(getDomNodeValue(getDomChildAt(0, null, "ContainCurrentPassword", index)));
	}

	public SchemaBoolean getContainCurrentPassword() throws Exception {
		return getContainCurrentPasswordAt(0);
	}

	public void removeContainCurrentPasswordAt(int index) {
		removeDomChildAt(0, null, "ContainCurrentPassword", index);
	}

	/**
	 * Clears every duplicate by removing index 0 until hasContainCurrentPassword is false.
	 */
	public void removeContainCurrentPassword() {
		while (hasContainCurrentPassword())
			removeContainCurrentPasswordAt(0);
	}

	public void addContainCurrentPassword(SchemaBoolean value) {
		appendDomChild(0, null, "ContainCurrentPassword", value.toString());
	}

	public void addContainCurrentPassword(String value) throws Exception {
		addContainCurrentPassword(new SchemaBoolean(value));
	}

	/**
	 * index counts only ContainCurrentPassword children, not the other siblings.
	 */
	public void insertContainCurrentPasswordAt(SchemaBoolean value, int index) {
		insertDomChildAt(0, null, "ContainCurrentPassword", index, value.toString());
	}

	public void insertContainCurrentPasswordAt(String value, int index) throws Exception {
		insertContainCurrentPasswordAt(new SchemaBoolean(value), index);
	}

	public void replaceContainCurrentPasswordAt(SchemaBoolean value, int index) {
		replaceDomChildAt(0, null, "ContainCurrentPassword", index, value.toString());
	}

	public void replaceContainCurrentPasswordAt(String value, int index) throws Exception {
		replaceContainCurrentPasswordAt(new SchemaBoolean(value), index);
	}

	public int getMinRequirementMinCount() {
		return 0;
	}

	public int getMinRequirementMaxCount() {
		return 1;
	}

	public int getMinRequirementCount() {
		return getDomChildCount(0, null, "MinRequirement");
	}

	public boolean hasMinRequirement() {
		return hasDomChild(0, null, "MinRequirement");
	}

	/**
	 * Unlike the three flags, MinRequirement is parsed as SchemaInt.
	 */
	public SchemaInt getMinRequirementAt(int index) throws Exception {
		return new SchemaInt(getDomNodeValue(getDomChildAt(0, null, "MinRequirement", index)));
	}

	public SchemaInt getMinRequirement() throws Exception {
		return getMinRequirementAt(0);
	}

	public void removeMinRequirementAt(int index) {
		removeDomChildAt(0, null, "MinRequirement", index);
	}

	/**
	 * Removes all MinRequirement children, using the same shift-safe loop as the flags.
	 */
	public void removeMinRequirement() {
		while (hasMinRequirement())
			removeMinRequirementAt(0);
	}

	public void addMinRequirement(SchemaInt value) {
		appendDomChild(0, null, "MinRequirement", value.toString());
	}

	public void addMinRequirement(String value) throws Exception {
		addMinRequirement(new SchemaInt(value));
	}

	public void insertMinRequirementAt(SchemaInt value, int index) {
		insertDomChildAt(0, null, "MinRequirement", index, value.toString());
	}

	public void insertMinRequirementAt(String value, int index) throws Exception {
		insertMinRequirementAt(new SchemaInt(value), index);
	}

	public void replaceMinRequirementAt(SchemaInt value, int index) {
		replaceDomChildAt(0, null, "MinRequirement", index, value.toString());
	}

	public void replaceMinRequirementAt(String value, int index) throws Exception {
		replaceMinRequirementAt(new SchemaInt(value), index);
	}

	public int getRequirementMinCount() {
		return 0;
	}

	/**
	 * Requirement is the only repeatable child, declared with 0 to 4 occurrences. A fifth
	 * addRequirement still appends, because nothing here reads this bound.
	 */
	public int getRequirementMaxCount() {
		return 4;
	}

	public int getRequirementCount() {
		return getDomChildCount(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement");
	}

	public boolean hasRequirement() {
		return hasDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement");
	}

	/**
	 * The text is wrapped in ComplexityType, whose empty validate() accepts any token, so the
	 * value is returned as stored.
	 */
	public ComplexityType getRequirementAt(int index) throws Exception {
		return new ComplexityType(getDomNodeValue(getDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement", index)));
	}

	public ComplexityType getRequirement() throws Exception {
		return getRequirementAt(0);
	}

	public void removeRequirementAt(int index) {
		removeDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement", index);
	}

	/**
	 * Unlike the other remove methods, this one removes only index 0. With three Requirement
	 * children, one call leaves two; clearing them all takes repeated calls or a loop over
	 * removeRequirementAt(0).
	 */
	public void removeRequirement() {
		removeRequirementAt(0);
	}

	public void addRequirement(ComplexityType value) {
		appendDomChild(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement", value.toString());
	}

	/**
	 * The ComplexityType constructor runs validate(), which is empty, so any string is appended as
	 * is.
	 */
	public void addRequirement(String value) throws Exception {
		addRequirement(new ComplexityType(value));
	}

	/**
	 * index selects the position among Requirement children only; for example, index 0 places the
	 * new token before every existing Requirement.
	 */
	public void insertRequirementAt(ComplexityType value, int index) {
		insertDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement", index, value.toString());
	}

	public void insertRequirementAt(String value, int index) throws Exception {
		insertRequirementAt(new ComplexityType(value), index);
	}

	/**
	 * Replaces the token at index without changing the number of Requirement children.
	 */
	public void replaceRequirementAt(ComplexityType value, int index) {
		replaceDomChildAt(1, "http://xsd.tns.tibco.com/security/passwordpolicy/2005", "Requirement", index, value.toString());
	}

	public void replaceRequirementAt(String value, int index) throws Exception {
		replaceRequirementAt(new ComplexityType(value), index);
	}

}
