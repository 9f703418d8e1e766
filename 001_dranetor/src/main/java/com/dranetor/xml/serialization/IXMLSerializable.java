package com.dranetor.xml.serialization;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * An object that writes itself as an XML element and reads itself back from the elements that
 * XMLObjectSerializer hands it: plain members arrive through readElement, object members through
 * createMember, and endElement closes the object.
 */
public interface IXMLSerializable {
	Object createMember(String name, Attributes attrs, XMLSerializationContext ctx, Map mt, boolean[] useExternalRef);

	void endElement(String name, Map mt);

	void readElement(String name, String content, Attributes attrs, Map mt);

	void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException;

	void save(XMLWriter writer, String name, XMLSerializationContext ctx) throws IOException;

	void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException;
}
