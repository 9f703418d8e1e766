package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

/** A column header slot of a cross-tab grid. */
public class HeaderLabel extends FormulaSlot
{
	public HeaderLabel(int level, int index, FieldValue value, FieldValue secondaryValue, FieldValue tertiaryValue)
	{
		super(true, level, index, value, secondaryValue, tertiaryValue);
	}
}
