package com.dranetor.reports.reportdefinition;

/** The row and column groups of a cross-tab, by axis. */
public class GroupDefinitions
{
	private final CrossTabBase grid;

	GroupDefinitions(CrossTabBase grid)
	{
		this.grid = grid;
	}

	public ReportGroupDefinitions getRowGroup(int level)
	{
		return grid.getRowGroup(level);
	}

	public ReportGroupDefinitions getColumnGroup(int level)
	{
		return grid.getColumnGroup(level);
	}
}
