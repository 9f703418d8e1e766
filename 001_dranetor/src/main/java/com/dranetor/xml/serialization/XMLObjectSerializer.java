package com.dranetor.xml.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Saves an IXMLSerializable object tree to a stream and loads it back. Loading creates the root
 * from its element's class, hands each plain child element to readElement of the object it belongs
 * to, each object child to createMember, and calls endElement when an object's element closes.
 */
public class XMLObjectSerializer {
	private final SaveOption saveOption = new SaveOption();
	private XMLSerializationContext context;

	public SaveOption getSaveOption() {
		return saveOption;
	}

	/** Forgets the objects of the last load or save. */
	public void reset() {
		context = null;
	}

	public void save(IXMLSerializable obj, OutputStream stream) throws IOException {
		if (context == null) {
			context = new XMLSerializationContext(saveOption);
		}
		XMLWriter writer = new XMLWriter(stream);
		obj.save(writer, context);
		writer.flush();
	}

	public Object load(InputStream stream) throws Exception {
		if (context == null) {
			context = new XMLSerializationContext(saveOption);
		}
		Loader loader = new Loader(context);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newSAXParser().parse(stream, loader);
		return loader.root;
	}

	private static final class Frame {
		final String name;
		final Attributes attrs;
		final Object obj; // the object the element is read into, or null for a plain element
		final boolean skip; // an element whose content is not read
		final StringBuilder text = new StringBuilder();

		Frame(String name, Attributes attrs, Object obj, boolean skip) {
			this.name = name;
			this.attrs = new AttributesImpl(attrs);
			this.obj = obj;
			this.skip = skip;
		}
	}

	private static final class Loader extends DefaultHandler {
		private final XMLSerializationContext ctx;
		private final Map mt;
		private final List stack = new ArrayList();
		Object root;

		Loader(XMLSerializationContext ctx) {
			this.ctx = ctx;
			this.mt = ctx.getReadObjects();
		}

		private Frame top() {
			return stack.isEmpty() ? null : (Frame) stack.get(stack.size() - 1);
		}

		public void startElement(String uri, String localName, String qName, Attributes attrs) {
			Frame parent = top();
			boolean[] external = new boolean[1];
			if (parent == null) {
				root = ClassFactory.createObject(attrs, ctx, external);
				stack.add(new Frame(qName, attrs, root, !(root instanceof IXMLSerializable)));
			} else if (parent.skip || parent.obj == null) {
				stack.add(new Frame(qName, attrs, null, true));
			} else if (attrs.getValue("ClassName") != null || attrs.getValue("RefID") != null) {
				Object member = ((IXMLSerializable) parent.obj).createMember(qName, attrs, ctx, mt, external);
				stack.add(new Frame(qName, attrs, member, external[0] || !(member instanceof IXMLSerializable)));
			} else {
				stack.add(new Frame(qName, attrs, null, false));
			}
		}

		public void characters(char[] ch, int start, int length) {
			top().text.append(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName) {
			Frame f = (Frame) stack.remove(stack.size() - 1);
			if (f.skip) {
				return;
			}
			if (f.obj != null) {
				((IXMLSerializable) f.obj).endElement(qName, mt);
			} else {
				Frame parent = top();
				((IXMLSerializable) parent.obj).readElement(qName, f.text.toString(), f.attrs, mt);
			}
		}
	}
}
