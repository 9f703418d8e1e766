package com.dranetor.reports.formatter.sectionformatter;

/** A formatted area of a record: its name and the section instances (ReportSection) it holds. */
public interface FormattedSection {
	String getName();

	int getObjectCount();

	ReportSection getFormattedObject(int index);
}
