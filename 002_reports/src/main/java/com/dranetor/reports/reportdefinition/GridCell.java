package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of an OLAP grid's content: a group cell shows the value of its group fields; any other
 * cell shows a parameter field named by it, or else its own text.
 */
public class GridCell
{
	/** the group fields (FieldDefinition2) of a group cell; empty for another cell. */
	private final List groupFields = new ArrayList();
	private String fieldName;
	private String text;

	GridCell(List groupFields, String fieldName, String text)
	{
		if (groupFields != null)
		{
			this.groupFields.addAll(groupFields);
		}
		this.fieldName = fieldName;
		this.text = text;
	}

	/** a cell with group fields is a group cell. */
	public boolean isGroupCell()
	{
		return !groupFields.isEmpty();
	}

	public int getGroupFieldCount()
	{
		return groupFields.size();
	}

	public FieldDefinition2 getGroupField(int index)
	{
		return (FieldDefinition2)groupFields.get(index);
	}

	/** the name of the parameter field the cell shows; null or empty for none. */
	public String getFieldName()
	{
		return fieldName;
	}

	public String getText()
	{
		return text;
	}
}
