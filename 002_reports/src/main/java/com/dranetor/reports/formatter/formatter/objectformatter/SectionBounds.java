package com.dranetor.reports.formatter.formatter.objectformatter;

/** Where a section's rows continue: the height formatted on the page, after the part before. */
class SectionBounds extends Boundary {
	SectionBounds(int offset, Boundary previous) {
		super(offset, previous);
	}
}
