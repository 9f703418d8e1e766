package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Named values, kept in the order they were put: the arguments of a request and the fields of a
 * response. The typed getters read a value put as that type or as its text; a missing value reads
 * as false, 0 or null. In XML each value is one element named after its key (the key's text).
 */
public class PropertyBag extends LinkedHashMap<Object, Object> implements IClone, IXMLSerializable {
	public PropertyBag() {
	}

	/** A bag holding the values of bag. */
	public PropertyBag(PropertyBag bag) {
		super(bag);
	}

	public boolean getBooleanValue(String key) {
		Object v = get(key);
		if (v instanceof Boolean) {
			return ((Boolean) v).booleanValue();
		}
		return v != null && Boolean.valueOf(v.toString()).booleanValue();
	}

	public int getIntValue(String key) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return v == null ? 0 : Integer.parseInt(v.toString().trim());
	}

	public String getStringValue(String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	public void putBooleanValue(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}

	public void putIntValue(String key, int value) {
		put(key, Integer.valueOf(value));
	}

	public void putStringValue(String key, String value) {
		put(key, value);
	}

	/** The keys, in the order they were put. */
	public IStrings getPropertyIDs() {
		Strings ids = new Strings();
		for (Object key : keySet()) {
			ids.add(String.valueOf(key));
		}
		return ids;
	}

	/** A shallow copy shares the values; a deep one copies the model values too. */
	public Object clone(boolean deep) {
		PropertyBag copy = new PropertyBag();
		copyTo(copy, deep);
		return copy;
	}

	public void copyTo(Object target, boolean deep) {
		PropertyBag bag = (PropertyBag) target;
		bag.clear();
		for (Map.Entry<Object, Object> e : entrySet()) {
			Object v = e.getValue();
			bag.put(e.getKey(), deep && v instanceof IClone ? ((IClone) v).clone(true) : v);
		}
	}

	/** Tells whether other holds the same keys with values of the same content. */
	public boolean hasContent(Object other) {
		if (!(other instanceof PropertyBag) || ((PropertyBag) other).size() != size()) {
			return false;
		}
		PropertyBag bag = (PropertyBag) other;
		for (Map.Entry<Object, Object> e : entrySet()) {
			if (!bag.containsKey(e.getKey()) || !CloneUtil.hasContent(e.getValue(), bag.get(e.getKey()))
					&& !(e.getValue() != null && e.getValue().equals(bag.get(e.getKey())))) {
				return false;
			}
		}
		return true;
	}

	public Object createMember(String name, Attributes attrs, XMLSerializationContext ctx, Map mt, boolean[] useExternalRef) {
		Object member = ClassFactory.createObject(attrs, ctx, useExternalRef);
		put(name, member);
		return member;
	}

	public void endElement(String name, Map mt) {
	}

	public void readElement(String name, String content, Attributes attrs, Map mt) {
		put(name, XMLSerializationHelper.readValue(attrs.getValue("Type"), content));
	}

	public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		XMLSerializationHelper.save(this, writer, ctx);
	}

	public void save(XMLWriter writer, String name, XMLSerializationContext ctx) throws IOException {
		XMLSerializationHelper.save(this, writer, name, ctx);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		for (Map.Entry<Object, Object> e : entrySet()) {
			if (e.getValue() != null) {
				XMLSerializationHelper.writeValue(writer, String.valueOf(e.getKey()), e.getValue(), ctx);
			}
		}
	}
}
