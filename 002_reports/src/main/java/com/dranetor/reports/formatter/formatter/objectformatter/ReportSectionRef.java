package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.HashMap;
import java.util.Map;

/**
 * The boundary of a section that continues on the next page: the offset where it continues, and
 * the boundaries of its report objects that were held back (suppressed) on this page.
 */
public class ReportSectionRef extends Boundary {
	private final Map suppressedObjectStates;

	public ReportSectionRef(int offset, Boundary previous, Map suppressedObjectStates) {
		super(offset, previous);
		this.suppressedObjectStates = suppressedObjectStates == null ? new HashMap() : suppressedObjectStates;
	}

	public Map getSuppressedObjectStates() {
		return suppressedObjectStates;
	}

	/** Where the report object continues, null when it was not held back. */
	public Boundary getObjectBoundary(Object reportObject) {
		return (Boundary) suppressedObjectStates.get(reportObject);
	}
}
