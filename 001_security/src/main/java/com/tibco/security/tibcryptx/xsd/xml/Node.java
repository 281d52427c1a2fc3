package com.tibco.security.tibcryptx.xsd.xml;

import java.io.Serializable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wraps one element of a namespace-aware DOM. Children are looked up by kind, namespace and
 * local name: kind 0 is an element with no namespace, kind 1 one in the given namespace.
 */
public abstract class Node implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The wrapped element; Document.save rebinds it to the saved root. */
	org.w3c.dom.Node domNode;

	/**
	 * Binds to a placeholder element of a new, empty document.
	 */
	protected Node() {
		org.w3c.dom.Document doc = newDocument();
		domNode = doc.appendChild(doc.createElementNS(null, "Element"));
	}

	/** Shares the element of that. */
	protected Node(Node that) {
		domNode = that.domNode;
	}

	protected Node(org.w3c.dom.Node node) {
		domNode = node;
	}

	/** Binds to the root element of the document. */
	protected Node(org.w3c.dom.Document doc) {
		domNode = doc.getDocumentElement();
	}

	static org.w3c.dom.Document newDocument() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	public org.w3c.dom.Node getDomNode() {
		return domNode;
	}

	/** Puts the document's prefixes on this element's children. */
	public abstract void adjustPrefix();

	private static boolean matches(org.w3c.dom.Node n, int kind, String ns, String localName) {
		if (n.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE)
			return false;
		String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		if (!localName.equals(name))
			return false;
		String uri = n.getNamespaceURI();
		return kind == 0 ? uri == null || uri.isEmpty() : ns != null && ns.equals(uri);
	}

	/** The index-th matching child, or null when there are not that many. */
	private org.w3c.dom.Node find(int kind, String ns, String localName, int index) {
		NodeList children = domNode.getChildNodes();
		for (int i = 0, c = 0; i < children.getLength(); i++) {
			org.w3c.dom.Node n = children.item(i);
			if (matches(n, kind, ns, localName) && c++ == index)
				return n;
		}
		return null;
	}

	protected int getDomChildCount(int kind, String ns, String localName) {
		NodeList children = domNode.getChildNodes();
		int count = 0;
		for (int i = 0; i < children.getLength(); i++)
			if (matches(children.item(i), kind, ns, localName))
				count++;
		return count;
	}

	protected boolean hasDomChild(int kind, String ns, String localName) {
		return find(kind, ns, localName, 0) != null;
	}

	/**
	 * @throws IndexOutOfBoundsException if there is no such child
	 */
	protected org.w3c.dom.Node getDomChildAt(int kind, String ns, String localName, int index) {
		org.w3c.dom.Node n = find(kind, ns, localName, index);
		if (n == null)
			throw new IndexOutOfBoundsException(localName + "[" + index + "]");
		return n;
	}

	/** Does nothing when there is no such child. */
	protected void removeDomChildAt(int kind, String ns, String localName, int index) {
		org.w3c.dom.Node n = find(kind, ns, localName, index);
		if (n != null)
			domNode.removeChild(n);
	}

	private Element createChild(int kind, String ns, String localName, String text) {
		Element e = domNode.getOwnerDocument().createElementNS(kind == 0 ? null : ns, localName);
		e.setTextContent(text);
		return e;
	}

	protected org.w3c.dom.Node appendDomChild(int kind, String ns, String localName, String text) {
		return domNode.appendChild(createChild(kind, ns, localName, text));
	}

	/** Inserts before the index-th matching child, or appends when there are not that many. */
	protected org.w3c.dom.Node insertDomChildAt(int kind, String ns, String localName, int index, String text) {
		return domNode.insertBefore(createChild(kind, ns, localName, text), find(kind, ns, localName, index));
	}

	/** Sets the text of the index-th matching child. */
	protected org.w3c.dom.Node replaceDomChildAt(int kind, String ns, String localName, int index, String text) {
		org.w3c.dom.Node n = getDomChildAt(kind, ns, localName, index);
		n.setTextContent(text);
		return n;
	}

	/**
	 * Builds {ns}localName in this document holding copies of the element's children and
	 * attributes, and rebinds the element to it, so later edits through it reach this document.
	 */
	private Element importElement(String ns, String localName, Node element) {
		org.w3c.dom.Document doc = domNode.getOwnerDocument();
		Element e = doc.createElementNS(ns, localName);
		org.w3c.dom.NamedNodeMap attrs = element.domNode.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++)
			e.setAttributeNodeNS((org.w3c.dom.Attr) doc.importNode(attrs.item(i), true));
		for (org.w3c.dom.Node c = element.domNode.getFirstChild(); c != null; c = c.getNextSibling())
			e.appendChild(doc.importNode(c, true));
		element.domNode = e;
		return e;
	}

	protected org.w3c.dom.Node appendDomElement(String ns, String localName, Node element) {
		return domNode.appendChild(importElement(ns, localName, element));
	}

	protected org.w3c.dom.Node insertDomElementAt(String ns, String localName, int index, Node element) {
		org.w3c.dom.Node before = find(1, ns, localName, index);
		return domNode.insertBefore(importElement(ns, localName, element), before);
	}

	protected org.w3c.dom.Node replaceDomElementAt(String ns, String localName, int index, Node element) {
		org.w3c.dom.Node old = getDomChildAt(1, ns, localName, index);
		Element e = importElement(ns, localName, element);
		domNode.replaceChild(e, old);
		return e;
	}

	/** The text of the node, or null for null. */
	protected static String getDomNodeValue(org.w3c.dom.Node n) {
		return n == null ? null : n.getTextContent();
	}

	/**
	 * An unqualified node loses its prefix; a qualified one takes the prefix the root element
	 * declares for its namespace, if any.
	 */
	protected void internalAdjustPrefix(org.w3c.dom.Node n, boolean qualified) {
		if (!qualified) {
			if (n.getNamespaceURI() == null)
				n.setPrefix(null);
			return;
		}
		String p = n.getOwnerDocument().getDocumentElement().lookupPrefix(n.getNamespaceURI());
		if (p != null)
			n.setPrefix(p);
	}
}
