package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.totaller.HeaderNode;

/** A header of a cross-tab browse grid; it spans span rows (or columns) from its index. */
public class GroupHeader extends HeaderNode
{
	private int span = 1;

	public GroupHeader(boolean column, int level, int index, FieldDefinition2 groupKey)
	{
		super(column, level, index, groupKey);
	}

	public int getSpan()
	{
		return span;
	}

	public void setSpan(int span)
	{
		this.span = span;
	}
}
