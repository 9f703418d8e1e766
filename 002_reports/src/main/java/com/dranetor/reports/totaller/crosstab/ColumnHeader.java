package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.reportdefinition.FieldDefinition2;

/** A column header of a cross-tab browse grid; its cells are created per row. */
public class ColumnHeader extends GroupHeader
{
	public ColumnHeader(int level, int index, FieldDefinition2 groupKey)
	{
		super(true, level, index, groupKey);
	}
}
