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

	/** auto width and height, column and row indent, then the spacings (their count first; ones beyond the known kinds are skipped). */
	void read(com.dranetor.reports.common.serialization.RecordReader reader) throws com.dranetor.reports.common.serialization.SerializationException
	{
		this.autoWidth = reader.readBoolean();
		this.autoHeight = reader.readBoolean();
		this.columnIndent = reader.readInt();
		this.rowIndent = reader.readInt();
		int count = reader.readInt();
		for (int i = 0; i < count; i++)
		{
			int spacing = reader.readInt();
			if (i < this.spacings.length)
			{
				this.spacings[i] = spacing;
			}
		}
	}
}
