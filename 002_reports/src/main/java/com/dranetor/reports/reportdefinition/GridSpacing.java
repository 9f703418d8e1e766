package com.dranetor.reports.reportdefinition;

/**
 * The spacings of an OLAP grid: the gap between rows or columns and the four edges.
 */
public class GridSpacing
{
	public enum Kind
	{
		ROW_GAP, COLUMN_GAP, LEFT_EDGE, TOP_EDGE, RIGHT_EDGE, BOTTOM_EDGE
	}
}
