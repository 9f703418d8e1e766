package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The report's table of grid styles (ReportDefinition.getGridStyles / getGridStyleTable): records
 * refer to a style by its index in the table.
 */
public class GridStyleList
{
	private final List styles = new ArrayList();

	/** the style at the index; null for an index the table does not have. */
	public GridStyle get(int index)
	{
		return index >= 0 && index < styles.size() ? (GridStyle)styles.get(index) : null;
	}

	/** the OLAP grid's name for get. */
	public GridStyle getStyle(int index)
	{
		return get(index);
	}
}
