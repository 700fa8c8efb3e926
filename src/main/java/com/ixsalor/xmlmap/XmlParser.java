/*
 * Declares the contract that turns raw bytes into an XmlMap, passing IO, parser-configuration and
 * SAX exceptions on to callers.
 */
package com.ixsalor.xmlmap;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
* @Description: 结果数据解析
*/
public interface XmlParser
{
	XmlMap parse(byte[] data)throws IOException,ParserConfigurationException,SAXException;
}
