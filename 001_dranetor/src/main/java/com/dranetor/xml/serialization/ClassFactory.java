package com.dranetor.xml.serialization;

import org.xml.sax.Attributes;

/**
 * Creates the object an element describes. An element written by XMLWriter carries the class of
 * its object ("ClassName") and the object's ID; an element for an object written before carries
 * only "RefID", and then the object read before under that ID is returned and
 * useExternalRef[0] is set, so that the reader does not read the element into it again.
 */
public class ClassFactory {
	public static Object createObject(Attributes attrs, XMLSerializationContext ctx, boolean[] useExternalRef) {
		String ref = attrs.getValue("RefID");
		if (ref != null) {
			if (useExternalRef != null && useExternalRef.length > 0) {
				useExternalRef[0] = true;
			}
			return ctx.getReadObjects().get(ref);
		}
		if (useExternalRef != null && useExternalRef.length > 0) {
			useExternalRef[0] = false;
		}
		String className = attrs.getValue("ClassName");
		if (className == null) {
			return null;
		}
		Object obj;
		try {
			obj = Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + className, e);
		}
		String id = attrs.getValue("ID");
		if (id != null) {
			ctx.getReadObjects().put(id, obj);
		}
		return obj;
	}
}
