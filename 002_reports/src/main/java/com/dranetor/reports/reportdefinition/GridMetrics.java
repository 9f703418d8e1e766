package com.dranetor.reports.reportdefinition;

/**
 * How an OLAP grid sizes itself: whether width and height follow its content, and how far each
 * cell of a level is indented past the one before it.
 */
public class GridMetrics
{
	private boolean autoWidth = true;
	private boolean autoHeight = true;
	private int columnIndent = 0;
	private int rowIndent = 0;
	/** the gaps between rows and columns and the edges, by GridSpacing.Kind. */
	private final int[] spacings = new int[GridSpacing.Kind.values().length];

	boolean isAutoWidth()
	{
		return this.autoWidth;
	}

	boolean isAutoHeight()
	{
		return this.autoHeight;
	}

	int getColumnIndent()
	{
		return this.columnIndent;
	}

	int getRowIndent()
	{
		return this.rowIndent;
	}

	int getSpacing(GridSpacing.Kind kind)
	{
		return this.spacings[kind.ordinal()];
	}
}
