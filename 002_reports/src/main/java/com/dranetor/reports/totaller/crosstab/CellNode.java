package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

public class CellNode {

	// Cell.java:48 return this.getNode().getGroupIndex();
	public int getGroupIndex()
	{
		return groupIndex;
	}

	// Cell.java:56 return this.getNode().getValue();
	public FieldValue getValue()
	{
		return value;
	}

	// Cell.java:60 return this.getNode().getSecondaryValue();
	public FieldValue getSecondaryValue()
	{
		return secondaryValue;
	}

	// Cell.java:64 return this.getNode().getTertiaryValue();
	public FieldValue getTertiaryValue()
	{
		return tertiaryValue;
	}

	private int groupIndex;
	private FieldValue value;
	private FieldValue secondaryValue;
	private FieldValue tertiaryValue;
}
