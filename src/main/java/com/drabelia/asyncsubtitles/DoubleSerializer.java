/*
 * Writes a Double as an XML-RPC double element whose text is the value cut to a whole number; for
 * example, 2.9 becomes "2".
 */
package com.drabelia.asyncsubtitles;

import org.apache.xmlrpc.serializer.TypeSerializerImpl;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DoubleSerializer extends TypeSerializerImpl {

	@Override
	public void write(ContentHandler pHandler, Object pObject)
			throws SAXException {
		Double doubleValue = (Double) pObject;
		write(pHandler, "double", new Long(doubleValue.longValue()).toString());
	}
}
