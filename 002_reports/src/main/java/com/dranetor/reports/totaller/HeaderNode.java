package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.FieldDefinition2;

/** A row or column header of a cross-tab grid: a group with the field it groups on (its key). */
public class HeaderNode extends TotalGroupCell
{
	private final FieldDefinition2 groupKey;

	public HeaderNode(boolean column, int level, int index, FieldDefinition2 groupKey)
	{
		super(column, level, index);
		this.groupKey = groupKey;
	}

	public FieldDefinition2 getGroupKey()
	{
		return groupKey;
	}
}
