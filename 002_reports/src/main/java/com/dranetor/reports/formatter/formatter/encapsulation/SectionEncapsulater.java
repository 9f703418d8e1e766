package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.ReportSection;

/**
 * Writes a section met on the formatted pages, which the formatted sections refer to by index:
 * its index, name, the index of its properties and its height.
 */
final class SectionEncapsulater {
	private SectionEncapsulater() {
	}

	static void encapsulate(ReportSection section, FormatterState state, ObjectWriter output) throws EncapsulationException, SerializationException {
		output.writeInt(state.getSectionIndex(section));
		output.writeString(section.getName());
		output.writeInt(state.getSectionPropertiesIndex(section.getProperties()));
		output.writeInt(section.getHeight());
	}
}
