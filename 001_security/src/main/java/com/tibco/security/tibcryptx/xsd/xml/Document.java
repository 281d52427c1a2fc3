package com.tibco.security.tibcryptx.xsd.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Loads and saves an XML document whose root element is wrapped by a Node.
 */
public abstract class Document implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rootNamespace;
	private String rootName;

	/** Declares the document's namespace prefixes on the root element before it is written. */
	public abstract void declareNamespaces(Node firstElem);

	protected void declareNamespace(Node node, String prefix, String uri) {
		((Element) node.getDomNode()).setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, uri);
	}

	/** The name of the root element that save writes. */
	public void setRootElementName(String ns, String localName) {
		rootNamespace = ns;
		rootName = localName;
	}

	/**
	 * Parses the stream namespace-aware, without DTDs, and drops whitespace-only text.
	 *
	 * @throws IllegalArgumentException if the stream cannot be read or is not well-formed XML
	 */
	protected org.w3c.dom.Document loadDom(InputStream in) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			org.w3c.dom.Document doc = f.newDocumentBuilder().parse(in);
			stripWhitespace(doc.getDocumentElement());
			return doc;
		}
		catch (Exception e) {
			throw new IllegalArgumentException("cannot load XML document: " + e.getMessage(), e);
		}
	}

	private static void stripWhitespace(org.w3c.dom.Node n) {
		org.w3c.dom.Node c = n.getFirstChild();
		while (c != null) {
			org.w3c.dom.Node next = c.getNextSibling();
			if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE && c.getNodeValue().trim().isEmpty())
				n.removeChild(c);
			else
				stripWhitespace(c);
			c = next;
		}
	}

	/**
	 * Writes the node's children under a new root element of the set name, and rebinds the node
	 * to that root. The stream is left open.
	 */
	public void save(OutputStream out, Node node) throws IOException {
		org.w3c.dom.Document doc = Node.newDocument();
		Element root = doc.createElementNS(rootNamespace, rootName);
		doc.appendChild(root);
		for (org.w3c.dom.Node c = node.getDomNode().getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE && c.getNodeValue().trim().isEmpty())
				continue;
			root.appendChild(doc.importNode(c, true));
		}
		node.domNode = root;
		declareNamespaces(node);
		root.setPrefix(root.lookupPrefix(rootNamespace));
		node.adjustPrefix();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			t.transform(new DOMSource(doc), new StreamResult(out));
		}
		catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
