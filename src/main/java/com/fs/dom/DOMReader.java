/*
 * Parses an XML string into a DOM document kept on the instance, then returns the root element's
 * attributes as a name-to-value table. loadXML must run before getRootAttributes, which reads the
 * document that loadXML stores.
 */
package com.fs.dom;

import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * Reads an XML document
 */
public class DOMReader {
	private Document document = null;

	public void loadXML(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// read no outside file or address that the document names
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// With this feature off, the parser does not load an external DTD that a DOCTYPE names, so
		// that DTD's default attributes never appear among the root attributes.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public Hashtable getRootAttributes() {
		Hashtable result = new Hashtable();
		NamedNodeMap attributes = document.getDocumentElement().getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			// Attribute names are unique on one element, so no entry overwrites another.
			result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return result;
	}
}
