/*
 * Typed view over a DOM node holding a length policy's integer Min and Max children, reached
 * through inherited Node lookups (kind 0, no namespace URI). The node is the only state: getters
 * parse child text into SchemaInt, and setters write SchemaInt.toString() text. String overloads
 * construct the SchemaInt before changing the DOM. Here Min is required exactly once and Max is
 * optional, the reverse of PasswordAgingType, but the add and insert methods still append
 * regardless of those counts.
 */
package com.tibco.security.tibcryptx.password.x.pp;

import com.tibco.security.tibcryptx.xsd.types.SchemaInt;
import com.tibco.security.tibcryptx.xsd.xml.Node;

public class PasswordLengthType extends Node {

	private static final long serialVersionUID = 1L;

	public PasswordLengthType() {
	}

	public PasswordLengthType(PasswordLengthType self) {
		super(self);
	}

	public PasswordLengthType(org.w3c.dom.Node node) {
		super(node);
	}

	public PasswordLengthType(org.w3c.dom.Document document) {
		super(document);
	}

	public void adjustPrefix() {
		// Counts are taken once per loop, so the Min pass and the later Max pass each cover the
		// children present when that pass starts.
		for (int i = 0, len = getDomChildCount(0, null, "Min"); i < len; i++) {
			internalAdjustPrefix(getDomChildAt(0, null, "Min", i), false);
		}
		for (int i = 0, len = getDomChildCount(0, null, "Max"); i < len; i++) {
			internalAdjustPrefix(getDomChildAt(0, null, "Max", i), false);
		}
	}

	/**
	 * Min is declared exactly once (both bounds 1); the constants are informational and not
	 * checked by the mutators.
	 */
	public int getMinMinCount() {
		return 1;
	}

	public int getMinMaxCount() {
		return 1;
	}

	public int getMinCount() {
		return getDomChildCount(0, null, "Min");
	}

	public boolean hasMin() {
		return hasDomChild(0, null, "Min");
	}

	public SchemaInt getMinAt(int index) throws Exception {
		return new SchemaInt(getDomNodeValue(getDomChildAt(0, null, "Min", index)));
	}

	/**
	 * Reads index 0. If a second Min was appended, for example "8" then "12", this returns 8.
	 */
	public SchemaInt getMin() throws Exception {
		return getMinAt(0);
	}

	public void removeMinAt(int index) {
		removeDomChildAt(0, null, "Min", index);
	}

	/**
	 * After this drain the required Min is gone, so addMin must follow before the node meets its
	 * declared minimum.
	 */
	public void removeMin() {
		while (hasMin())
			removeMinAt(0);
	}

	public void addMin(SchemaInt value) {
		appendDomChild(0, null, "Min", value.toString());
	}

	/**
	 * Parses first, so a SchemaInt constructor failure appends nothing.
	 */
	public void addMin(String value) throws Exception {
		addMin(new SchemaInt(value));
	}

	public void insertMinAt(SchemaInt value, int index) {
		insertDomChildAt(0, null, "Min", index, value.toString());
	}

	public void insertMinAt(String value, int index) throws Exception {
		insertMinAt(new SchemaInt(value), index);
	}

	public void replaceMinAt(SchemaInt value, int index) {
		replaceDomChildAt(0, null, "Min", index, value.toString());
	}

	public void replaceMinAt(String value, int index) throws Exception {
		replaceMinAt(new SchemaInt(value), index);
	}

	/**
	 * Max may be absent (0) and appears at most once (1).
	 */
	public int getMaxMinCount() {
		return 0;
	}

	public int getMaxMaxCount() {
		return 1;
	}

	public int getMaxCount() {
		return getDomChildCount(0, null, "Max");
	}

	public boolean hasMax() {
		return hasDomChild(0, null, "Max");
	}

	public SchemaInt getMaxAt(int index) throws Exception {
		return new SchemaInt(getDomNodeValue(getDomChildAt(0, null, "Max", index)));
	}

	public SchemaInt getMax() throws Exception {
		return getMaxAt(0);
	}

	public void removeMaxAt(int index) {
		removeDomChildAt(0, null, "Max", index);
	}

	/**
	 * Removes index 0 until hasMax is false, so duplicates are cleared even though indices shift
	 * after each removal.
	 */
	public void removeMax() {
		while (hasMax())
			removeMaxAt(0);
	}

	public void addMax(SchemaInt value) {
		appendDomChild(0, null, "Max", value.toString());
	}

	public void addMax(String value) throws Exception {
		addMax(new SchemaInt(value));
	}

	/**
	 * index counts only Max children, so inserting at 0 puts the new value ahead of any existing
	 * Max.
	 */
	public void insertMaxAt(SchemaInt value, int index) {
		insertDomChildAt(0, null, "Max", index, value.toString());
	}

	public void insertMaxAt(String value, int index) throws Exception {
		insertMaxAt(new SchemaInt(value), index);
	}

	public void replaceMaxAt(SchemaInt value, int index) {
		replaceDomChildAt(0, null, "Max", index, value.toString());
	}

	public void replaceMaxAt(String value, int index) throws Exception {
		replaceMaxAt(new SchemaInt(value), index);
	}

}
