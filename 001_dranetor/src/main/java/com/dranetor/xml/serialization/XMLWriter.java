package com.dranetor.xml.serialization;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Writes the elements of a serialized object tree as UTF-8 XML.
 */
public class XMLWriter {
	private final Writer out;

	public XMLWriter(OutputStream stream) throws IOException {
		out = new OutputStreamWriter(stream, "UTF-8");
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void writeStartElement(String name, Attributes attrs) throws IOException {
		out.write('<');
		out.write(name);
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				writeAttribute(attrs.getQName(i), attrs.getValue(i));
			}
		}
		out.write('>');
	}

	public void writeEndElement(String name) throws IOException {
		out.write("</");
		out.write(name);
		out.write('>');
	}

	/**
	 * Opens the element of an object member: it names the object's class and version and gives
	 * the object the ID by which later references to it are written.
	 */
	public void writeStartObjectElement(String name, String version, Object obj, XMLSerializationContext ctx)
			throws IOException {
		out.write('<');
		out.write(name);
		writeAttribute("ClassName", obj.getClass().getName());
		writeAttribute("Version", version);
		writeAttribute("ID", ctx.addWritten(obj));
		out.write('>');
	}

	/**
	 * Writes an object member. A null member is left out when the save excludes null objects and
	 * written as an empty element otherwise; an object written before is written as a reference
	 * when the save skips identical objects.
	 */
	public void writeObjectElement(IXMLSerializable obj, String name, XMLSerializationContext ctx) throws IOException {
		if (obj == null) {
			if (!ctx.getSaveOption().getExcludeNullObjects()) {
				out.write('<' + name + "/>");
			}
			return;
		}
		String id = ctx.getWrittenID(obj);
		if (id != null && ctx.getSaveOption().getSkipWritingIdenticalObject()) {
			out.write('<' + name);
			writeAttribute("RefID", id);
			out.write("/>");
			return;
		}
		obj.save(this, name, ctx);
	}

	public void writeIntElement(String name, int value, Attributes attrs) throws IOException {
		writeTextElement(name, String.valueOf(value), attrs);
	}

	public void writeTextElement(String name, String value, Attributes attrs) throws IOException {
		writeStartElement(name, attrs);
		if (value != null) {
			out.write(escape(value));
		}
		writeEndElement(name);
	}

	private void writeAttribute(String name, String value) throws IOException {
		out.write(' ');
		out.write(name);
		out.write("=\"");
		out.write(escape(value));
		out.write('"');
	}

	private static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
