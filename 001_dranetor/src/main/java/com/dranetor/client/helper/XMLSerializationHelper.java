package com.dranetor.client.helper;

import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * XML serialization of the model objects by their members (see CloneUtil): each non-null member is
 * one element named after the member without "m_", and each element of a model collection is an
 * "Item" element. A model object is written as an object element; any other value as text, with
 * its class in the "Type" attribute so that it is read back as the same class (a date as its time,
 * an enum as its name, bytes in base64, a colour as its ARGB number).
 */
public class XMLSerializationHelper {
	private static final String ITEM = "Item";

	/** The attributes of a root element: the class the element's object is of. */
	public static Attributes getHeaderAttributes(String[] xml) {
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("", "ClassName", "ClassName", "CDATA", XMLConverter.getClassNameFromXML(xml[0], xml[1]));
		return attrs;
	}

	public static void save(IXMLSerializable obj, XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		String className = obj.getClass().getName();
		String[] xml = XMLConverter.getXMLFromClassName(className);
		writer.writeStartElement(xml[1], getHeaderAttributes(xml));
		obj.saveContents(writer, ctx);
		writer.writeEndElement(xml[1]);
	}

	public static void save(IXMLSerializable obj, XMLWriter writer, String name, XMLSerializationContext ctx) throws IOException {
		writer.writeStartObjectElement(name, "1", obj, ctx);
		obj.saveContents(writer, ctx);
		writer.writeEndElement(name);
	}

	public static void saveContents(Object obj, XMLWriter writer, XMLSerializationContext ctx) throws IOException {
		try {
			for (Field f : CloneUtil.members(obj.getClass())) {
				Object v = f.get(obj);
				if (v != null) {
					writeValue(writer, f.getName().substring(2), v, ctx);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (obj instanceof List) {
			for (Object item : (List) obj) {
				writeValue(writer, ITEM, item, ctx);
			}
		}
	}

	public static void writeValue(XMLWriter writer, String name, Object v, XMLSerializationContext ctx) throws IOException {
		if (v instanceof IXMLSerializable) {
			writer.writeObjectElement((IXMLSerializable) v, name, ctx);
			return;
		}
		AttributesImpl attrs = new AttributesImpl();
		if (v != null) {
			attrs.addAttribute("", "Type", "Type", "CDATA", (v instanceof Enum ? ((Enum) v).getDeclaringClass() : v.getClass()).getName());
		}
		String text = v == null ? null : v instanceof Date ? String.valueOf(((Date) v).getTime())
				: v instanceof Enum ? ((Enum) v).name() : v instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) v)
				: v instanceof Color ? String.valueOf(((Color) v).getRGB()) : v.toString();
		writer.writeTextElement(name, text, attrs);
	}

	/** Reads a member written by saveContents; an unknown member is ignored. */
	public static void readElement(Object obj, String name, String content, Attributes attrs) {
		Object value = readValue(attrs.getValue("Type"), content);
		if (ITEM.equals(name) && obj instanceof List) {
			((List) obj).add(value);
		} else {
			setMember(obj, name, value);
		}
	}

	public static Object createMember(Object obj, String name, Attributes attrs, XMLSerializationContext ctx,
			boolean[] useExternalRef) {
		Object member = ClassFactory.createObject(attrs, ctx, useExternalRef);
		if (ITEM.equals(name) && obj instanceof List) {
			((List) obj).add(member);
		} else {
			setMember(obj, name, member);
		}
		return member;
	}

	private static void setMember(Object obj, String name, Object value) {
		try {
			for (Field f : CloneUtil.members(obj.getClass())) {
				if (f.getName().equals("m_" + name)) {
					f.set(obj, value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Object readValue(String type, String text) {
		if (type == null) {
			return null;
		}
		if (type.equals("java.lang.String")) return text;
		if (type.equals("java.lang.Integer")) return Integer.valueOf(text);
		if (type.equals("java.lang.Long")) return Long.valueOf(text);
		if (type.equals("java.lang.Short")) return Short.valueOf(text);
		if (type.equals("java.lang.Byte")) return Byte.valueOf(text);
		if (type.equals("java.math.BigDecimal")) return new BigDecimal(text);
		if (type.equals("java.lang.Double")) return Double.valueOf(text);
		if (type.equals("java.lang.Float")) return Float.valueOf(text);
		if (type.equals("java.lang.Boolean")) return Boolean.valueOf(text);
		if (type.equals("java.lang.Character")) return Character.valueOf(text.charAt(0));
		if (type.equals("java.util.Date")) return new Date(Long.parseLong(text));
		if (type.equals("[B")) return Base64.getDecoder().decode(text);
		if (type.equals("java.awt.Color")) return new Color(Integer.parseInt(text), true);
		try {
			Class c = Class.forName(type);
			if (c.isEnum()) {
				return Enum.valueOf(c, text);
			}
			if (Date.class.isAssignableFrom(c)) {
				return c.getConstructor(long.class).newInstance(Long.parseLong(text));
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("unknown type " + type, e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot read a value of type " + type, e);
		}
		throw new IllegalArgumentException("cannot read a value of type " + type);
	}
}
