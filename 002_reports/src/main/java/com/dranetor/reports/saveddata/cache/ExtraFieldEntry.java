package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.reportdefinition.RunningTotalField;

/** The saved-data entry of a running total; its value is computed again, so it has no place in the record. */
public class ExtraFieldEntry extends SavedDataEntry
{
	public ExtraFieldEntry(RunningTotalField field)
	{
		super(field, -1, -1);
	}
}
