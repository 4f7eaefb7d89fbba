/*
 * Static DOM and XPath helpers: parse a stream, evaluate an XPath, collect child elements into a
 * tag-to-text map, read one child's text and append a child element.
 */
package com.esri.arcgis.discovery.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Small DOM / XPath helpers.
public class XMLUtil {

	public static Document openXMLDocument(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace unaware, so tag names keep any prefix, as in "x:Name".
		factory.setNamespaceAware(false);
		return factory.newDocumentBuilder().parse(in);
	}

	// Returns whatever XPath evaluate gives for the return type (a NODE result is an Element, itself a NodeList).
	public static Object runXPathQuery(String xpath, Object context, QName returnType) throws XPathExpressionException {
		// Creates a new XPath object on each call, so no evaluator is shared between threads.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, context, returnType);
	}

	// Element nodes only: tag name -> trimmed text content.
	public static Map<String, String> extractProperties(NodeList nodes) {
		Map<String, String> props = new HashMap<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				// Text content includes the text of all descendants; a repeated tag keeps the last
				// value, so <A> 1 </A><A>2</A> gives {A=2}.
				props.put(((Element) n).getTagName(), n.getTextContent().trim());
			}
		}
		return props;
	}

	public static String getTextContentOfChildElement(Node parent, String name, boolean optional) throws Exception {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			// Only direct children are searched and the first match wins; grandchildren with that
			// name are ignored.
			if (n.getNodeType() == Node.ELEMENT_NODE && ((Element) n).getTagName().equals(name)) {
				return n.getTextContent().trim();
			}
		}
		if (optional) {
			return null;
		}
		throw new Exception("Missing element " + name);
	}

	public static Element createChildElement(Element parent, String name, String value) {
		Element child = parent.getOwnerDocument().createElement(name);
		// A null value leaves the new element empty; it is appended as the last child.
		if (value != null) {
			child.setTextContent(value);
		}
		parent.appendChild(child);
		return child;
	}
}
