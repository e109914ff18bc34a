/*
 * Writes an Integer as an XML-RPC int element holding its decimal text; a non-Integer argument
 * fails the cast.
 */
package com.drabelia.asyncsubtitles;

import org.apache.xmlrpc.serializer.TypeSerializerImpl;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class IntegerSerializer extends TypeSerializerImpl {
	
	@Override
	public void write(ContentHandler pHandler, Object pObject)
			throws SAXException {
		write(pHandler, "int", ((Integer) pObject).toString());
	}
}
