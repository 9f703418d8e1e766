package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.ObjectFormat2;

/** Writes the conditional format of a formatted object (its hyperlink with the values substituted) in the report's stored form. */
public final class ObjectFormatEncoder {
	private ObjectFormatEncoder() {
	}

	public static void encode(ObjectFormat2 objectStyle, FormatterState state, ObjectWriter stream) throws EncapsulationException, SerializationException {
		ObjectFormat2.write(stream, objectStyle);
	}
}
