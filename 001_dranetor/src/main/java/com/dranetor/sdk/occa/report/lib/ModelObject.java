/*
 * Gives each model bean the IClone and IXMLSerializable methods by handing the object itself to
 * CloneUtil or XMLSerializationHelper, so a subclass declares only its fields and accessors. No
 * method here passes on the mt map it receives, and endElement does nothing.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Base of the model beans: copying, comparing and XML serialization by their m_... members
 * (see CloneUtil and XMLSerializationHelper).
 */
public abstract class ModelObject implements IClone, IXMLSerializable {
	public Object clone(boolean deep) {
		return CloneUtil.clone(this, deep);
	}

	public void copyTo(Object target, boolean deep) {
		CloneUtil.copyTo(this, target, deep);
	}

	public boolean hasContent(Object other) {
		return CloneUtil.hasContent(this, other);
	}

	public Object createMember(String name, Attributes attrs, XMLSerializationContext ctx, Map mt, boolean[] useExternalRef) {
		// The useExternalRef array goes to the helper unchanged, so the caller sees any value the
		// helper writes into it.
		return XMLSerializationHelper.createMember(this, name, attrs, ctx, useExternalRef);
	}

	/**
	 * Nothing happens at an element's end; a subclass that must act there overrides this.
	 */
	public void endElement(String name, Map mt) {
	}

	public void readElement(String name, String content, Attributes attrs, Map mt) {
		XMLSerializationHelper.readElement(this, name, content, attrs);
	}

	public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		XMLSerializationHelper.save(this, writer, ctx);
	}

	/**
	 * Like save above, but writes the object under the element name given.
	 */
	public void save(XMLWriter writer, String name, XMLSerializationContext ctx) throws IOException {
		XMLSerializationHelper.save(this, writer, name, ctx);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		XMLSerializationHelper.saveContents(this, writer, ctx);
	}
}
