/*
 * Parses XML bytes into nested XmlMaps. parse builds a DOM and hands the root element to put,
 * which recurses depth-first so that each element's children are stored before the element itself
 * is added to its parent.
 */
package com.ixsalor.xmlmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* @Description: 默认解析器, xml into nested XmlMaps: an element with child elements is an XmlMap, a
* leaf its text; same-named siblings are name, name1, name2...
*/
public final class DefaultXmlParser implements XmlParser
{
	public XmlMap parse(byte[] data) throws IOException, ParserConfigurationException, SAXException
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(data)).getDocumentElement();
		XmlMap map = new XmlMap();
		// The root goes in under its own tag name, so the returned map holds one key.
		put(map, root);
		return map;
	}

	@SuppressWarnings("unchecked")
	private void put(XmlMap parent, Element element)
	{
		XmlMap children = new XmlMap();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				put(children, (Element) node);
		}
		String name = element.getTagName();
		String key = name;
		// Repeated sibling names get numbered keys: three "item" elements become "item", "item1",
		// "item2".
		for (int i = 1; parent.containsKey(key); i++)
			key = name + i;
		// A leaf element stores its trimmed text. Once an element has child elements, its own text
		// is dropped.
		parent.put(key, children.isEmpty() ? element.getTextContent().trim() : children);
	}
}
