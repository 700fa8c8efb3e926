/*
 * Lazily creates one shared DefaultXmlParser and returns that same parser on every later call.
 */
package com.ixsalor.xmlmap;

/**
* @Description: 默认解析工厂
*/
public final class ParserFactory 
{
	public static XmlParser getParser()
	{
		if (parser == null)
			parser = new DefaultXmlParser();
		return parser;
	}
	
	static XmlParser parser;
}
