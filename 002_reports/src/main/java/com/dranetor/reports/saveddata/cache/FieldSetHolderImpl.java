package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.reportdefinition.FieldSet;
import com.dranetor.reports.reportdefinition.FieldSetHolder;
import com.dranetor.reports.reportdefinition.ReadContext;

/** Holds the set of fields the saved data covers, attached to the read context while it is updated. */
public class FieldSetHolderImpl extends FieldSetHolder
{
	private final FieldSet fieldSet;

	public FieldSetHolderImpl(ReadContext readContext)
	{
		this.fieldSet = new FieldSet(readContext);
	}

	public FieldSet getFieldSet()
	{
		return fieldSet;
	}
}
