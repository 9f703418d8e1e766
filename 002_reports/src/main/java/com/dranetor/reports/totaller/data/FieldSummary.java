package com.dranetor.reports.totaller.data;

import com.dranetor.reports.reportdefinition.FieldDefinition2;

/** A summary a grid holds values of: the field it summarizes. */
public abstract class FieldSummary {
	public abstract FieldDefinition2 getField();
}
