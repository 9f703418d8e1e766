package com.dranetor.reports.reportdefinition;

/**
 * One layout position of a grid (GraphStyle.getPositions): the left edge and header refs a row or
 * column placed there takes.
 */
public class PositionEntry
{
	private PositionRef left;
	private PositionRef header;

	PositionEntry(PositionRef left, PositionRef header)
	{
		this.left = left;
		this.header = header;
	}

	PositionRef getLeft()
	{
		return this.left;
	}

	PositionRef getHeader()
	{
		return this.header;
	}
}
