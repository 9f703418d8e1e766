package com.dranetor.reports.formatter.formatter.objectformatter;

/** A row of formatted objects in a section's layout: its children sit at their offsets in the row. */
abstract class FormattedRow extends ObjectContainer {
	protected FormattedRow(Boundary start, Boundary end) {
		super(start, end);
	}
}
