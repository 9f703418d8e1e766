package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/** A group (totaller node) of the formatted pages that writes itself into the stored form. */
public interface Totaller {
	void encapsulate(FormatterState fs, ObjectWriter output) throws EncapsulationException, SerializationException;
}
