package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A span of an OLAP grid (GridLayout.getSpans): the block of cells from a first row and column on,
 * so many rows and columns wide, that shows as one.
 */
public class GridSpan
{
	private final GridLayout grid;
	private int firstRow;
	private int firstColumn;
	private int rowCount;
	private int columnCount;

	GridSpan(GridLayout grid)
	{
		this.grid = grid;
	}

	/** the first row and column, then the row and column counts (one int each). */
	static GridSpan read(RecordReader reader, GridLayout grid) throws SerializationException
	{
		GridSpan span = new GridSpan(grid);
		span.firstRow = reader.readInt();
		span.firstColumn = reader.readInt();
		span.rowCount = reader.readInt();
		span.columnCount = reader.readInt();
		return span;
	}
}
