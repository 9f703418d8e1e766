package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/** A formatted object that can be written into the stored form of formatted pages. */
public interface Encapsulatable {
	/** Registers what the object needs written before it (its properties) with the state. */
	void accept(FormatterState fs) throws EncapsulationException;

	void encapsulate(FormatterState fs, ObjectWriter output) throws EncapsulationException, SerializationException;
}
