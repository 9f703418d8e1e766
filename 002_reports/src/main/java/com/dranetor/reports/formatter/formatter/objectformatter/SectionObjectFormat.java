package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.SectionProperties;

/** A section formatted for a record: its section properties as evaluated, and its formatted objects by index. */
public interface SectionObjectFormat {
	SectionProperties getFormat();

	FormattedPage getFormattedObject(int index);
}
